/*
 * Row content that prefixes a left arrow to HomeSetText.homeCare(). It is wrapped by lambda_1 of
 * the settings singletons.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val HomeSettingsPartsLambda1: @Composable RowScope.() -> Unit = {
  Text(text = "← " + HomeSetText.homeCare())
}
