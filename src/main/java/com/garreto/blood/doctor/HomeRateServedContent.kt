/*
 * Shows the served label as button content, switching to its busy form while the shared busy flag
 * is true.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.ui.ButtonContent

@Composable
internal fun RowScope.HomeRateServedContent(busy: MutableState<Boolean>) {
    ButtonContent(busy.value, HomeBookText.served())
}
