/*
 * Compose card that invites the user to become a donor. The whole full-width surface reacts to
 * taps, and tr picks the English or Bengali label.
 */
package com.garreto.blood.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

/** "রক্তদাতা হন" কার্ড; চাপলে onClick চলে। */
@Composable
fun BecomeDonorCard(onClick: () -> Unit) {
    // clickable follows fillMaxWidth, so the full width of the card is the touch target. The
    // padding is on the inner Text, which keeps the label inset from the rounded edges.
    Surface(
        Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.secondaryContainer,
    ) { Text(tr("Become a donor", "রক্তদাতা হন"), Modifier.padding(16.dp), fontWeight = FontWeight.SemiBold) }
}
