/*
 * Draws a padded column with a small label in the passed scheme's onSurfaceVariant colour above a
 * larger semibold value, using the ColorScheme given to the constructor rather than the theme's.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class SafetyOutCardLambda(
    private val scheme: ColorScheme,
    private val l: String,
    private val v: String,
) {
  @Composable
  operator fun invoke() {
    Column(
      modifier = Modifier.padding(10.dp)
    ) {
      Text(l, fontSize = 12.sp, color = scheme.onSurfaceVariant)
      Text(v, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
  }
}
