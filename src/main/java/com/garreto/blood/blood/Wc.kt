package com.garreto.blood.blood

import androidx.compose.ui.graphics.Color

/** The fixed colours of the request detail screens. */
object Wc {
    val text = Color(0xFF1F1A1C)
    val textDim = Color(0xFF6B6063)
    val hairline = Color(0xFFE2D8DA)
    val red = Color(0xFFC62828)
    val gold = Color(0xFFB7791F)
    val green = Color(0xFF2E7D32)
    val greenTint = Color(0xFFE8F5E9)
}
