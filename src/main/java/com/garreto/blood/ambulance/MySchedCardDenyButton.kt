package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

/**
 * Keyed on "no", as the agree button is keyed on "yes".
 */
fun MySchedCardDenyButton(
    busy: MutableState<String?>
): @Composable RowScope.() -> Unit = {
    ButtonContent(busy.value == "no", tr("No", "রাজি নই"))
}
