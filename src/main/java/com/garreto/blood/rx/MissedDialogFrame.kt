/*
 * Wraps the missed-items content in a Scaffold whose top bar shows a title and calls onDismiss
 * from its back control.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar

/** Scaffold with a back-arrow top bar around the dialog body. */
@Composable
internal fun MissedDialogFrame(onDismiss: () -> Unit, body: @Composable (PaddingValues) -> Unit) {
    // The body must apply the padding it is given, or its content sits under the top bar.
    Scaffold(topBar = {
        BackTopBar(
            tr(
                "Asked for but not available",
                "\u099a\u09c7\u09af\u09bc\u09c7\u0993 \u09aa\u09be\u09a8\u09a8\u09bf \u098f\u09ae\u09a8 \u0993\u09b7\u09c1\u09a7",
            ), onDismiss,
        )
    }) { body(it) }
}
