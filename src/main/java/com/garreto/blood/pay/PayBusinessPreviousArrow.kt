/*
 * Draws a single left-pointing angle character as Text inside a RowScope, mirroring
 * PayBusinessNextArrow.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object PayBusinessPreviousArrow {
    @Composable
    operator fun RowScope.invoke() {
        Text("‹")
    }
}
