/*
 * Picks header sizes from the current screen width during composition, so each caller gets logo,
 * button, icon and name text sizes for the width band it is in.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 按屏宽分三档：720 及以上为宽屏，360 以下不显示 logo。
data class HeadDims(val wide: Boolean, val logo: Dp, val gap: Dp, val button: Dp, val icon: Dp, val iconGap: Dp, val name: TextUnit) {
    // 有 logo 时为 logo 宽加间距，否则为 0。
    val indent: Dp
        get() = if (logo > 0.dp) logo + gap else 0.dp

    companion object {
        @Composable
        fun now(): HeadDims {
            // Width is in dp. For example, 400 falls to the else branch, giving a 44dp logo and an
            // indent of 44 + 12 = 56dp.
            val w = LocalConfiguration.current.screenWidthDp
            return when {
                w >= 720 -> HeadDims(true, 48.dp, 14.dp, 40.dp, 24.dp, 4.dp, 24.sp)
                // Below 360 the logo is 0dp, so indent collapses to 0 while the other sizes match
                // the middle band.
                w < 360 -> HeadDims(false, 0.dp, 12.dp, 36.dp, 22.dp, 2.dp, 20.sp)
                else -> HeadDims(false, 44.dp, 12.dp, 36.dp, 22.dp, 2.dp, 20.sp)
            }
        }
    }
}
