/*
 * Keeps composable lambdas as top-level values, created once, for passing into row and column
 * slots.
 */
package com.garreto.blood.work.report

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import org.json.JSONObject

val safetyTitle: @Composable RowScope.() -> Unit = {
    Text(HomeLogText.safety(), fontSize = 15.sp)
}

/**
 * Hands the slot's JSON object straight to HomeCallers.
 */
val homeCallersSection: @Composable ColumnScope.(JSONObject) -> Unit = { d -> HomeCallers(d) }
