/*
 * Shows a full-width, centred, bold headline line that marks the receipt on screen as a demo, with
 * its text colour taken from the passed scheme's onErrorContainer.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

/** Banner marking a demo receipt. */
@Composable
internal fun VerifyDemoBanner(cs: ColorScheme) {
    // Only the colour comes from cs, while the typography comes from MaterialTheme, so the
    // caller's scheme and the ambient theme should match.
    Text(
        text = tr(
            "DEMO \u2014 not a real receipt",
            "\u09a1\u09c7\u09ae\u09cb \u2014 \u0986\u09b8\u09b2 \u09b0\u09b8\u09bf\u09a6 \u09a8\u09af\u09bc",
        ),
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        color = cs.onErrorContainer,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.headlineSmall,
    )
}
