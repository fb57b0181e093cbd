/*
 * Draws a single right-pointing angle character as Text inside a RowScope, passed directly without
 * tr.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object PayBusinessNextArrow {
    @Composable
    operator fun RowScope.invoke() {
        Text("›")
    }
}
