/*
 * Renders one review as a padded card column whose content depends on the review's status string.
 * Invoking the class inside a ColumnScope lays out a name-and-tag row, a lab-and-tests line, and
 * then at most one block for the status. The block for "claimed" shows a note and a payments
 * button, and the block for "done" shows the comment. Only the block for "paid" writes the shared
 * reading state, setting it to this review for whatever code observes it.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.pay.BizPaymentsButton

/**
 * Card body for one review: patient, status tag, lab and tests, and the
 * action that fits the current status.
 */
internal class ReviewCardContent(
    private val r: RxReview,
    private val ui: ColorScheme,
    private val reading: MutableState<RxReview?>,
) {
    /**
     * Declared on ColumnScope so callers invoke it inside an existing column, though the body
     * still wraps everything in its own Column.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // weight(1f) gives the name all width left after the tag, so a long name shrinks
            // instead of pushing the tag off the row.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    r.patientName.ifBlank { "-" },
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f),
                )
                // When reviewStatusDoctor gives a blank label the raw status string is shown;
                // "claimed" and "paid" get tertiary colors, every other status gets
                // surface-variant colors.
                Tag(
                    RxNetText.reviewStatusDoctor(r.status).ifBlank { r.status },
                    containerColor = if (r.status != "claimed" && r.status != "paid") ui.surfaceVariant else ui.tertiaryContainer,
                    contentColor = if (r.status != "claimed" && r.status != "paid") ui.onSurfaceVariant else ui.onTertiaryContainer,
                )
            }
            // With an empty tests list the line ends right after the separator, for example "Lab A
            // · ".
            Text(
                "${r.labName} · ${r.tests.joinToString(", ")}",
                style = MaterialTheme.typography.bodySmall,
                color = ui.onSurfaceVariant,
            )

            // Claimed: the payment still has to be confirmed in Payments.
            if (r.status == "claimed") {
                SmallNote(tr(
                    "Check the TrxID in your own payment app, then confirm it in Payments. " +
                    "You read the report after that.",
                    "আপনার নিজের বিকাশ/নগদ (মোবাইল) অ্যাপে TrxID মিলিয়ে \"পেমেন্ট\" " +
                    "থেকে নিশ্চিত করুন। তারপর রিপোর্ট দেখবেন।",
                ))
                BizPaymentsButton("chamber", null)
            }

            // Paid: open the report to read it and reply.
            if (r.status == "paid") {
                // Tapping only sets the shared reading state to this review and does nothing else
                // here.
                SmallAction(
                    tr("Read report & reply", "রিপোর্ট দেখে জানান"),
                    R.drawable.ic_list_alt,
                    { reading.value = r },
                    primary = true,
                )
            }

            // A "done" review with a blank comment shows nothing below the lab line.
            if (r.status == "done" && r.comment.isNotBlank()) {
                Text(
                    r.comment,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
