/*
 * Plain Text row content that uses HomeBookText.no() rather than a SafetyText label.
 * SafetyCheckinLambda9 renders the same text.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val SafetyCheckinLambda6: @Composable RowScope.() -> Unit = {
  Text(text = HomeBookText.no())
}
