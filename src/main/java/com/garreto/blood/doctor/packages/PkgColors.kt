package com.garreto.blood.doctor.packages

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import com.garreto.blood.work.pauseColors

/**
 * Package screen colors, taken from the current MaterialTheme where possible.
 */
internal object PkgColors {
    /** Booked color; a darker tone on dark backgrounds, a lighter one on light backgrounds. */
    @Composable fun booked() = Color(
        if (MaterialTheme.colorScheme.background.luminance() < 0.5f) 0xFF4E8A91L
        else 0xFF7FB5BBL,
    )
    /**
     * Follows the theme's tertiary color, so it changes with the active color scheme.
     */
    @Composable fun green() = MaterialTheme.colorScheme.tertiary
    @Composable fun brown() = pauseColors().first

    /**
     * Every tone other than BROWN maps to green.
     */
    @Composable
    fun tone(t: Tone) = if (t == Tone.BROWN) brown() else green()

    /** Progress segment colors: done=primary, booked=[booked], free=surfaceVariant. */
    @Composable
    fun seg(s: Seg) = when (s) {
        // This when has no else branch, so a new Seg value will not compile until it gets a color
        // here.
        Seg.DONE -> MaterialTheme.colorScheme.primary
        Seg.BOOKED -> booked()
        Seg.FREE -> MaterialTheme.colorScheme.surfaceVariant
    }
}
