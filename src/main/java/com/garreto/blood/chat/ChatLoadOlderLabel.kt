package com.garreto.blood.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

/** Content of the "Earlier messages" button; the row wrapper (RowScope) is
 * applied by the call site. */
internal class ChatLoadOlderLabel(private val loadingOlder: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        // This reads the same flag loadOlderMessages sets, so the button shows progress for the
        // whole request.
        ButtonContent(busy = loadingOlder.value, label = tr("Earlier messages", "আগের মেসেজ"))
    }
}
