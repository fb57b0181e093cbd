package com.garreto.blood.listings

import androidx.compose.ui.unit.dp

/** dp spacing for sheet layouts. */
object SheetSpacing {
    val SIDE = 20.dp
    val SECTION = 24.dp
    val TITLE = 12.dp
    val CHIP = 8.dp
    val SWITCH_ROW = 56.dp
}
