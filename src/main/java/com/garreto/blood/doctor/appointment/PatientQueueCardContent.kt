/*
 * Lays out one row of a queue card: a schedule icon and a single semibold line with the estimated
 * time range, plus the arrival hint when one is given.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon

/** Estimated time range, followed by the arrival hint when there is one. */
@Composable
private fun PatientQueueCardContent(range: String, arrive: String?) {
    // Centering keeps the 18 dp icon level with the text line.
    Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        AppIcon(R.drawable.ic_schedule, null, Modifier.size(18.dp))
        // The range is joined to both texts before tr picks one, and a non-null hint follows an em
        // dash, e.g. range "10:00–10:30" and hint "arrive 9:50" give "Estimated 10:00–10:30 —
        // arrive 9:50"; a null hint adds nothing.
        Text(
            tr(
                "Estimated " + range,
                "\u0986\u09a8\u09c1\u09ae\u09be\u09a8\u09bf\u0995 \u09b8\u09ae\u09af\u09bc " + range,
            ) + (arrive?.let { " \u2014 " + it } ?: ""),
            Modifier.padding(start = 8.dp),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
