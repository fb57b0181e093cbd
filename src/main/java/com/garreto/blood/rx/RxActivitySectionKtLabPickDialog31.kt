/*
 * Draws the dialog's top bar with the lab's name as its title when one lab is given, otherwise
 * with a fixed prompt, and wires the back action to onDismiss.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composable

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar

internal class RxActivitySectionKtLabPickDialog31(private val only: Lab?,
                                                   private val onDismiss: () -> Unit) {

    @Composable
    operator fun invoke() {
        // When only is null, tr receives both the plain prompt and an escaped alternative text.
        BackTopBar(only?.name ?: tr("Choose a lab", "\u09b2\u09cd\u09af\u09be\u09ac \u09ac\u09be\u099b\u09c1\u09a8"), onDismiss, null)
    }
}
