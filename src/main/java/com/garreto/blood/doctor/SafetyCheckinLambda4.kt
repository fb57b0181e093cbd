/*
 * Plain Text row content that shows the SafetyText.later() label, with no icon or styling.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val SafetyCheckinLambda4: @Composable RowScope.() -> Unit = {
  Text(text = SafetyText.later())
}
