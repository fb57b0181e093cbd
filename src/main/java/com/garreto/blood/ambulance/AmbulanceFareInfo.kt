/*
 * Shows a notice under a quote: a heading saying the patient's answer is pending, then one line
 * giving the quoted fare (formatted by taka) and stating that it is confirmed only when the
 * patient agrees. Every string goes to tr as an English and Bengali pair, so the language is
 * picked at display time.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

/** Waiting context + the plain-language fare notice. */
internal class AmbulanceFareInfo(private val req: AmbDriverReq, private val scheme: ColorScheme) {
    @Composable
    operator fun invoke() {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.Top) {
            Text(
                tr("Waiting for the patient…", "রোগীর উত্তরের অপেক্ষায়…"),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
            // myQuoteByMe picks the wording: true gives "Your fare " and false gives "This car's
            // fare ". Both halves keep a trailing space so the amount does not run into the label.
            val whose = if (req.myQuoteByMe) "Your fare " to "আপনার ভাড়া " else "This car's fare " to "এই গাড়ির ভাড়া "
            // The line is joined from three parts after translation; for example, true with a fare
            // of 500 gives "Your fare " + taka(500) + the confirmation clause.
            Text(
                tr(whose.first, whose.second) + taka(req.myQuoteFare) +
                    tr(" — confirmed only when the patient agrees.", " — রোগী \"রাজি\" চাপলে তবেই নিশ্চিত।"),
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
