/*
 * ButtonContent row content that passes false, the SafetyText.watching() label and the filled
 * health-and-safety drawable as its icon.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.ui.ButtonContent

internal val SafetyCheckinLambda7: @Composable RowScope.() -> Unit = {
  ButtonContent(false, SafetyText.watching(), R.drawable.ic_health_and_safety_filled)
}
