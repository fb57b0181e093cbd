/*
 * Plain Text row content that shows the SafetyText.agree() label, with no icon or font weight.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val SafetyCheckinLambda8: @Composable RowScope.() -> Unit = {
  Text(text = SafetyText.agree())
}
