/*
 * Stores each edit to the rename text, cut to its first 60 characters, and clears any rename
 * error.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

internal class RenameTextChange(
    private val newName: MutableState<String>,
    private val renameError: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        newName.value = value.take(60)
        renameError.value = null
    }
}
