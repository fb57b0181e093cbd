package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Takes no busy state, so this label never shows progress.
 */
fun MySchedCardCancelOne(
    cs: ColorScheme
): @Composable RowScope.() -> Unit = {
    Text(SchedText.cancelOne(), color = cs.error)
}
