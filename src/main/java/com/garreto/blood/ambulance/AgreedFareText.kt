/*
 * Shows the request's agreed fare as a bold medium title, padded 12 dp horizontally and 6 dp
 * vertically. The prefix is tr's result for its two string arguments, and taka formats
 * req.agreedFare before the two are concatenated.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

internal class AgreedFareText(
    private val req: AmbDriverReq
) {
    @Composable
    operator fun invoke() {
        Text(
            tr("Agreed fare ", "\u09a0\u09bf\u0995 \u09b9\u0993\u09af\u09bc\u09be \u09ad\u09be\u09a1\u09bc\u09be ") + taka(req.agreedFare), fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(12.dp, 6.dp), style = MaterialTheme.typography.titleMedium
        )
    }
}
