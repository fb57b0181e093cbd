/*
 * Draws the online-selling section of a pharmacy card. A heading row carries a status tag driven
 * by home.online.enabled, and a button sets the caller-owned onlineOpen flag to true. Colors come
 * from the ColorScheme that is passed in, so the caller decides the palette.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.rx.PharmacyHome

private class PharmacyOnlineCardContent(
    private val home: PharmacyHome,
    private val scheme: ColorScheme,
    private val onlineOpen: MutableState<Boolean>
) {
  @Composable
  operator fun invoke(cardScope: ColumnScope) {
    Column(
        modifier = Modifier.fillMaxWidth(fraction = 1f).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(space = 10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = tr("Selling online", "অনলাইনে বিক্রি"),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.weight(weight = 1f),
        )
        // When enabled is true, the tag uses the tertiary container pair; otherwise it uses the
        // surface variant pair. Each background is matched with its own on-color, so text contrast
        // follows the theme.
        Tag(
            text =
                if (home.online.enabled) tr("Selling online", "অনলাইনে বিক্রি চালু")
                else tr("In-shop only", "শুধু দোকানে"),
            containerColor =
                if (home.online.enabled) scheme.tertiaryContainer else scheme.surfaceVariant,
            contentColor =
                if (home.online.enabled) scheme.onTertiaryContainer else scheme.onSurfaceVariant,
        )
      }
      // Like the missed-doses button, this only sets the flag to true; nothing here resets
      // onlineOpen.
      OutlinedButton(
          onClick = { onlineOpen.value = true },
          modifier = Modifier.fillMaxWidth(fraction = 1f),
      ) {
        Text(tr("Share your online shop", "আপনার অনলাইন শপ শেয়ার করুন"))
      }
    }
  }
}
