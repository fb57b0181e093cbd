/*
 * Shows a detail sheet pinned to the bottom of the screen. A full-screen box keeps it clear of the
 * top and side system insets, and a surface with rounded top corners, capped at a given height,
 * holds the card detail body. Every card field and callback passes straight through to
 * CardsDetailContent, whose result is invoked in place.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
private fun DetailSheetContent(
    main: CardAction?,
    maxH: Dp,
    primary: CardAction?,
    cs: ColorScheme,
    onDismiss: () -> Unit,
    secondary: CardAction?,
    header: @Composable () -> Unit,
    sections: List<DetailSection>,
    footer: @Composable () -> Unit,
    onReport: () -> Unit,
    photo: String,
    icon: Int,
    iconTint: Color,
    title: String,
    nameTag: String?,
    subtitle: String?,
    rating: Double,
    ratingCount: Int,
    meta: String?,
    status: CardStatus?,
    tags: List<String>,
) {
    // Only the top and horizontal safe-drawing insets apply, so the sheet can meet the bottom
    // edge, and BottomCenter pins it there when its content is short.
    Box(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal)), contentAlignment = Alignment.BottomCenter) {
        // heightIn caps the sheet at maxH but lets it shrink to fit its content. Only the top
        // corners are rounded because the bottom touches the screen edge.
        Surface(Modifier.fillMaxWidth().heightIn(max = maxH), RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp), cs.surfaceContainerLow) {
            // Arguments pass by position in an order unlike this function's parameters, so any
            // change to CardsDetailContent's parameter list must be mirrored here.
            CardsDetailContent(primary, secondary, onReport, main, cs, onDismiss, header, sections, footer, photo, icon, iconTint, title, nameTag, subtitle, rating, ratingCount, meta, status, tags)()
        }
    }
}
