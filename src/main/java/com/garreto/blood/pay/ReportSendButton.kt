/*
 * Fills the send button, passing the busy flag and the label chosen by tr to ButtonContent.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
internal fun RowScope.ReportSendButton(busy: MutableState<Boolean>) {
    ButtonContent(
        busy.value,
        tr("Send report", "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09aa\u09be\u09a0\u09be\u09a8")
    )
}
