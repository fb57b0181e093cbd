/*
 * Builds the heading for a request that has been cancelled and reopened. It names who cancelled
 * and, if there is one, a readable reason. While the request's status is "open", it adds a line
 * saying another ambulance is being sought.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

@Composable
fun AmbulanceRequestTitle(req: AmbReq) {
    Column(
        Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // A null reopenReason becomes an empty string before lookup. The " · reason" suffix is
        // added only if the looked-up text is non-blank.
        val reason = cancelReasonText(req.reopenReason.orEmpty())
        // When reopenedName is null, the heading falls back to the generic driver label.
        val who = req.reopenedName ?: tr("The driver", "চালক")
        Text(
            tr(
                "$who cancelled",
                "$who বাতিল করেছেন",
            ) + (if (reason.isNotBlank()) " · $reason" else ""),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        // This needs an exact match on "open". With any other status, only the cancellation line
        // shows.
        if (req.status == "open") {
            Text(
                tr(
                    "We're looking for another ambulance. You don't need to do anything.",
                    "অন্য গাড়ি খোঁজা হচ্ছে। আপনাকে কিছু করতে হবে না।",
                ),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
