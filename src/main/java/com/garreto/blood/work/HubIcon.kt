package com.garreto.blood.work

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color

/** Icon and colors for a row's leading dot. */
internal data class HubIcon(@DrawableRes val icon: Int, val bg: Color, val tint: Color)
