/*
 * Watches a dialog's key events and sets a shared Boolean state to true on the first key press
 * that produces a character; it never resets it.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

/** Marks the dialog as edited once a key producing a character goes down; never consumes the event. */
internal class CardDialogKeyHandler(private val edited: MutableState<Boolean>) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown && event.nativeKeyEvent.unicodeChar != 0) {
            edited.value = true
        }
        // Returning false lets the event continue to other handlers.
        return false
    }
}
