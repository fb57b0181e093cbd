/*
 * Draws the detail sheet's tags: an optional status tag first, then one primary-container tag per
 * string in tags, in list order.
 */
package com.garreto.blood.core.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable

internal class DetailSheetTagRow(private val status: CardStatus?, private val cs: ColorScheme, private val tags: List<String>) {
    @Composable
    operator fun invoke() {
      // A null status adds no tag. A good status gets the tertiary container colors, and any other
      // status gets the surfaceVariant pair.
      if (status != null) {
        Tag(
          text = status.text,
          containerColor = if(status.good) cs.tertiaryContainer else cs.surfaceVariant,
          contentColor = if(status.good) cs.onTertiaryContainer else cs.onSurfaceVariant
        )
      }
      for (tag in tags) {
        Tag(
          text = tag,
          containerColor = cs.primaryContainer,
          contentColor = cs.onPrimaryContainer
        )
      }
    }
}
