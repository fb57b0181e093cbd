/*
 * Renders the done-screen button content, passing the busy flag's current value and showing the
 * receipt label when receiptsOn is true, otherwise the work-done label.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ButtonContent

@Composable
internal fun HomeDoneScreenButton(receiptsOn: Boolean, busy: MutableState<Boolean>) {
    ButtonContent(
        busy = busy.value,
        label = if (receiptsOn) HomeBookText.giveReceipt() else HomeBookText.workDone(),
    )
}
