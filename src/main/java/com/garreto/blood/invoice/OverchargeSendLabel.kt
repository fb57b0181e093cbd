package com.garreto.blood.invoice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

// Label of the dialog's send button, showing the in-flight state while busy.
internal class OverchargeSendLabel(private val busy: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // ButtonContent is called in the button's row scope.
        with(scope) {
            // Shows the in-flight state while busy is true, and the Send label otherwise.
            ButtonContent(
                busy = busy.value,
                label = tr("Send", "পাঠান"),
            )
        }
    }
}
