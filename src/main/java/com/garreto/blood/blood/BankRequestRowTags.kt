/*
 * Adds status tags to a bank request row based on sub.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable

import com.garreto.blood.core.ui.Tag

@Composable
internal fun FlowRowScope.BankRequestRowTags(sub: String, x: BankRequest, cs: ColorScheme) {
    // Unless sub is "told", an answered request gets the told tag; when sub is "told", a request
    // that is not open gets the closed tag.
    if (sub != "told" && x.answered != null)
        Tag(OfferText.told(), cs.primaryContainer, cs.onPrimaryContainer)
    if (sub == "told" && !x.open)
        Tag(OfferText.closed(), cs.surfaceVariant, cs.onSurfaceVariant)
}
