/*
 * Enters rename mode for this template: it records the template's id, fills the new name with its
 * current name and clears old messages.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

internal class StartRename(
    private val tpl: RxTpl,
    private val renaming: MutableState<String?>,
    private val newName: MutableState<String>,
    private val renameError: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() { renaming.value = tpl.id; newName.value = tpl.name; renameError.value = null; infoMsg.value = null }
}
