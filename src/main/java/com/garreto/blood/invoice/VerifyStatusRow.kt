/*
 * Renders the verdict of an InvoiceCheck as one row: a tinted icon beside a bold headline label,
 * with a smaller voided-time line under the label. Every choice in the row reads check.isVoid, so
 * the icon, tint and label always agree with each other.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon

/**
 * Verdict row: an icon and a VALID/VOID label, plus the time of voiding when known.
 */
@Composable
internal fun VerifyStatusRow(check: InvoiceCheck, scheme: ColorScheme) {
    Row(Modifier.padding(12.dp), Arrangement.Start, Alignment.CenterVertically) {
        // One tint colours both the icon and the headline label: onErrorContainer for void checks,
        // onTertiaryContainer for valid ones.
        val tint = if (check.isVoid) scheme.onErrorContainer else scheme.onTertiaryContainer
        // The warning icon is drawn only when the check is void; any other check gets the verified
        // icon.
        AppIcon(if (check.isVoid) R.drawable.ic_warning else R.drawable.ic_verified, null, Modifier.size(28.dp), tint)
        Spacer(Modifier.width(10.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = if (check.isVoid) tr("VOID", "বাতিল") else tr("VALID", "বৈধ"),
                color = tint,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )
            // A voidedAt of zero or less counts as unknown, so a void check with voidedAt = 0
            // shows only the VOID label.
            if (check.isVoid && check.voidedAt > 0) {
                // The prefix ends in a space so the time from InvoiceText.dateTime follows it
                // directly; isBangla() is passed along to that call.
                Text(
                    text = tr("Voided ", "\u09ac\u09be\u09a4\u09bf\u09b2 \u09b9\u09af\u09bc\u09c7\u099b\u09c7 ") +
                        InvoiceText.dateTime(check.voidedAt, isBangla()),
                    color = scheme.onErrorContainer,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
