/*
 * Draws one ambulance quote as a row: a weighted left column with the name, a joined meta line, a
 * minutes-and-seconds countdown and an optional listed fare, and a right column with the quoted
 * fare and an agree button. The caller supplies the remaining seconds and the agreeing value on
 * each recomposition, and a tap hands the quote back through onAgree.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button

@Composable
fun QuoteListRowContent(
    quote: AmbQuote,
    scheme: ColorScheme,
    secs: Long,
    agreeing: String?,
    onAgree: (AmbQuote) -> Unit,
) {
    val km = kmText(quote.km, quote.kmApprox)
    // Each meta part may be null (a blank type list becomes null through takeIf), and
    // filterNotNull drops these before joining with " · ", so no stray separators appear; with no
    // types and no ratings only the km text remains.
    val meta = buildList {
        add(quote.types.joinToString(", ") { AmbReqTypes.label(it) }.takeIf { it.isNotBlank() })
        add(km)
        // A rating is shown only when ratingCount is positive, so an unrated quote gets no star.
        if (quote.ratingCount > 0) add("★ ${num(quote.rating.toString())} (${num(quote.ratingCount)})")
    }.filterNotNull().joinToString(" · ")
    Row(Modifier.padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(quote.name, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 2,
                style = MaterialTheme.typography.titleSmall)
            Text(meta, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            // Splits secs into whole minutes and leftover seconds, with the seconds padded to two
            // digits: 125 becomes "2:05", and 59 becomes "0:59".
            val m = secs / 60
            val s = secs % 60
            Text(tr("Expires in ${num("$m:${s.toString().padStart(2, '0')}")}", "আর ${num("$m:${s.toString().padStart(2, '0')}")} থাকবে"),
                color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            // The listed-fare line appears only when listFare is non-null.
            if (quote.listFare != null) Text(tr("Listed ", "\u09a4\u09be\u09b2\u09bf\u0995\u09be\u09af\u09bc ") + taka(quote.listFare!!),
                Modifier.testTag("amb_quote_list_fare"), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(taka(quote.fare), color = scheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            // The button is enabled only while agreeing is null, and its content is delegated to
            // QuoteListAgreeContent with the same agreeing value and quote.
            Button(
                { onAgree(quote) },
                Modifier.testTag("amb_agree"),
                enabled = agreeing == null,
            ) { QuoteListAgreeContent(agreeing, quote) }
        }
    }
}
