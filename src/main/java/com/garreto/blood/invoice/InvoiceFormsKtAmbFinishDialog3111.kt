/*
 * Shows the agreed fare as column content inside the finish dialog: a label, the fare amount in
 * bold, and a note that receipts are checked against this fare. Each text comes from tr, which
 * gets an English string and an escaped alternative. The fare is the captured af, and the
 * ColumnScope passed in is not used.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.ambulance.taka
import com.garreto.blood.core.tr

internal class InvoiceFormsKtAmbFinishDialog3111(val af: Int) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        // The block fills the full width and has 12dp padding on every side.
        val modifier = Modifier.fillMaxWidth(1.0f).padding(12.dp)
        val fare = af
        Column(modifier) {
            val label = tr("Agreed fare",
                "\u09a0\u09bf\u0995 \u09b9\u0993\u09af\u09bc\u09be \u09ad\u09be\u09a1\u09bc\u09be")
            Text(label, style = MaterialTheme.typography.labelLarge)
            // taka turns the integer fare into display text, and the bold headline style makes it
            // the most prominent line.
            val amount = taka(fare)
            Text(amount, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
            // The note uses the smaller bodySmall style, so it sits below the amount with less
            // visual weight.
            Text(tr("The receipt is checked against this. The patient can report if charged more.",
                    "\u09b0\u09b8\u09bf\u09a6\u09c7\u09b0 \u09ad\u09be\u09a1\u09bc\u09be \u098f\u09b0 \u09b8\u09be\u09a5\u09c7 \u09ae\u09c7\u09b2\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u0964 \u09ac\u09c7\u09b6\u09bf \u09a8\u09bf\u09b2\u09c7 \u09b0\u09cb\u0997\u09c0 \u099c\u09be\u09a8\u09be\u09a4\u09c7 \u09aa\u09be\u09b0\u09ac\u09c7\u09a8\u0964"),
                style = MaterialTheme.typography.bodySmall)
        }
    }
}
