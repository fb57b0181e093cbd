/*
 * Draws the warning block of the donation date dialog. It has a titled notice that dates only move
 * forward and go at most 120 days back. When risk is "short_gap" it adds a line with the whole
 * days since the earlier donation and the floor. Last comes a tick that stores the user's
 * confirmation in agreed. The caller owns date and agreed; this code only reads date and only
 * writes agreed.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.CheckRow

/** Health-risk warning for the chosen date, with the short-gap note and the confirm tick. */
@Composable
internal fun ColumnScope.DonationDateWarning(
    risk: String?,
    before: Long?,
    floor: Int,
    date: MutableState<Long?>,
    agreed: MutableState<Boolean>,
) {
    Column(
        Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppIcon(
                R.drawable.ic_warning,
                null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.error,
            )
            Spacer(Modifier.width(6.dp))
            Text(
                tr("Health risk", "স্বাস্থ্যঝুঁকি"),
                fontWeight = FontWeight.Bold,
            )
        }
        // The 120-day limit is written into both language strings, and only the Bengali one passes
        // it through num, so a change must touch both.
        Text(
            tr(
                "A wrong date is a risk to your own health. Write only the real day you gave blood. " +
                    "The date only moves forward: it can not be moved back, and not more than " +
                    "120 days back.",
                "ভুল তারিখ দিলে আপনার নিজের স্বাস্থ্যের ঝুঁকি। শুধু সত্যিই যেদিন রক্ত দিয়েছেন " +
                    "সেই দিন লিখুন। তারিখ শুধু সামনে যায়: পেছানো যায় না, আর " +
                    "${num(120)} দিনের বেশি আগের তারিখও চলে না।",
            ),
            style = MaterialTheme.typography.bodySmall,
        )
        if (risk == "short_gap") {
            // Whole days between the chosen and earlier dates, by integer division of epoch
            // milliseconds. For example, 2,592,000,000 ms apart gives 30. A missing value counts
            // as 0, and a partial day is dropped.
            val gap = ((date.value ?: 0L) - (before ?: 0L)) / 86_400_000L
            Text(
                tr(
                    "Only $gap days after your earlier donation. Less than $floor days between " +
                        "donations is a health risk.",
                    "আগের রক্তদানের মাত্র ${num(gap)} দিন পর। ${num(floor)} দিনের " +
                        "কম ফাঁকে রক্ত দেওয়া স্বাস্থ্যঝুঁকি।",
                ),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The tick shows agreed and writes every change straight back to it, so unticking clears
        // the consent as well.
        CheckRow(
            checked = agreed.value,
            label = tr(
                "This date is true and I understand the risk",
                "এই তারিখ সত্যি, আর ঝুঁকিটা আমি বুঝেছি",
            ),
            labelStyle = MaterialTheme.typography.bodyMedium.copy(
                fontWeight = FontWeight.SemiBold,
            ),
            onChange = { agreed.value = it },
        )
    }
}
