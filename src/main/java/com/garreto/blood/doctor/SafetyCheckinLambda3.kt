/*
 * Button-row content that shows only the SafetyText.remove() label as plain Text, with no icon.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val SafetyCheckinLambda3: @Composable RowScope.() -> Unit = {
  Text(text = SafetyText.remove())
}
