/*
 * Renders the same content as SafetyCheckinLambda6, a plain Text with HomeBookText.no(), but as a
 * separate instance.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val SafetyCheckinLambda9: @Composable RowScope.() -> Unit = {
  Text(text = HomeBookText.no())
}
