/*
 * Holds a modifier, two strings, two ints and a variant. Each invocation passes them unchanged,
 * with the Composer and the changed flags, to one of three section functions.
 */
package com.garreto.blood.shop.counter

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Recomposition callback; [variant] selects which desk content section is redrawn.
internal class DeskScreenContentLambda(
    private val modifier: Modifier,
    private val title: String,
    private val subtitle: String,
    private val first: Int,
    private val second: Int,
    private val variant: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Variant 0 selects the header and 1 the body; any other value falls through to the
        // footer.
        when (variant) {
            0 -> deskContentHeader(this.modifier, this.title, this.subtitle, this.first, this.second, composer, changed)
            1 -> deskContentBody(this.modifier, this.title, this.subtitle, this.first, this.second, composer, changed)
            else -> deskContentFooter(this.modifier, this.title, this.subtitle, this.first, this.second, composer, changed)
        }
    }
}
