/*
 * Row content that shows HomeSetText.addNumber() in semibold weight. lambda_2 of the settings
 * singletons wraps it, so edits here change that shared instance.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val HomeSettingsPartsLambda2: @Composable RowScope.() -> Unit = {
  Text(text = HomeSetText.addNumber(), fontWeight = FontWeight.SemiBold)
}
