/*
 * Shows a lot's name in semibold body text as a flow-row item and, only when the lot is expired,
 * adds an "Expired" tag. The tag uses the error-container colours of the ColorScheme the caller
 * passes in.
 */
@file:OptIn(ExperimentalLayoutApi::class)

package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Tag

@Composable
public fun FlowRowScope.ExpiryListCardFlowRowContent(lot: ExpiryLot,
    cs: ColorScheme): Unit {
  Text(
    text = lot.name,
    fontWeight = FontWeight.SemiBold,
    style = MaterialTheme.typography.bodyLarge
  )
  if (lot.expired) {
    // tr is given the English and Bengali forms of the tag label.
    Tag(tr("Expired", "মেয়াদ শেষ"), cs.errorContainer, cs.onErrorContainer)
  }
}
