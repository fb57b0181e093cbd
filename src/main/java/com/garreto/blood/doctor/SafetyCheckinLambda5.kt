/*
 * Calls ButtonContent with false and the SafetyText.leaving() label only, and passes no icon
 * argument.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.core.ui.ButtonContent

internal val SafetyCheckinLambda5: @Composable RowScope.() -> Unit = {
  ButtonContent(false, SafetyText.leaving())
}
