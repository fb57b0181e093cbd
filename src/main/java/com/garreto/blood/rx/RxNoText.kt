/*
 * Draws the RxTplText.no() text in the theme's primary color as content inside a RowScope.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class RxNoText(private val cs: ColorScheme) {
    @Composable
    fun RowScope.invoke() { Text(RxTplText.no(), color = cs.primary) }
}
