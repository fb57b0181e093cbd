package com.garreto.blood.pay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Label of the freeze button, drawn in the scheme's error color.
internal class FreezeLabelContent(private val cs: ColorScheme) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The row scope itself is never used.
        val text = PayFreezeText.button()
        // The color comes from the ColorScheme fixed at construction, so the label follows a theme
        // change only if a new instance is built.
        val color = cs.error
        Text(text, color = color)
    }
}
