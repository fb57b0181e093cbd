package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.ui.ButtonContent

/**
 * Reading busy here redraws the label when busy enters or leaves "cancel".
 */
fun MySchedCardCancelAll(
    cs: ColorScheme,
    busy: MutableState<String?>
): @Composable RowScope.() -> Unit = {
    // While the cancel request is running, the label is drawn through ButtonContent.
    if (busy.value == "cancel") {
        ButtonContent(true, SchedText.cancelAll())
    } else {
        // When idle it looks like the single cancel: plain error-coloured text.
        Text(SchedText.cancelAll(), color = cs.error)
    }
}
