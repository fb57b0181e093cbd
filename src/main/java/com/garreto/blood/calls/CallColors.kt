/*
 * Fixed colours, each a packed ARGB number; the Long form holds values too large for Int.
 */
package com.garreto.blood.calls

import androidx.compose.ui.graphics.Color

object CallColors {
    val bg = Color(4279178263L)
    val panel = Color(872415231)
    val text = Color.White
    val dim = Color(3019898879L)
    val red = Color(4292423717L)
    val green = Color(4280192574L)
    val warn = Color(4294552320L)
}
