/*
 * Leaves rename mode by clearing the edited template id and any pending rename error.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

internal class CancelRename(
    private val renaming: MutableState<String?>,
    private val renameError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() { renaming.value = null; renameError.value = null }
}
