package com.garreto.blood.pay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration

// Label of the freeze button, drawn in the scheme's error color.
internal class FreezeLabelContent(private val cs: ColorScheme) : Function3<RowScope, Composer, Int, Unit> {
    public override fun invoke(rowScope: RowScope, composer: Composer, changedFlags: Int) {
        // Skips only when the flag bits mark the call unchanged and the composer allows skipping.
        // The row scope itself is never used.
        if (((changedFlags and 17) == 16) && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        val text = PayFreezeText.button()
        // The color comes from the ColorScheme fixed at construction, so the label follows a theme
        // change only if a new instance is built.
        val color = cs.error
        Text(
            text,
            null as Modifier?,
            color,
            0L,
            null as FontStyle?,
            null as FontWeight?,
            null as FontFamily?,
            0L,
            null as TextDecoration?,
            null as TextAlign?,
            0L,
            0,
            false as Boolean,
            0,
            0,
            null as Function1<TextLayoutResult, Unit>?,
            null as TextStyle?,
            composer,
            0,
            0,
            131066
        )
    }
}
