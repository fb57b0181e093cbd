package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

/**
 * ButtonContent's flag is true only while busy equals "yes"; null leaves it false.
 */
fun MySchedCardAgreeButton(
    busy: MutableState<String?>
): @Composable RowScope.() -> Unit = {
    ButtonContent(busy.value == "yes", tr("Agree", "রাজি"))
}
