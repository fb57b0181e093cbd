package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.Rules
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.pay.PayGate
import com.garreto.blood.pay.PayRules
import com.garreto.blood.pay.ReviewFeeEntry

/**
 * A doctor's review request: its status, the fee explainer and fee entry, then the doctor's
 * comment once done. Also offers a serial for the chamber while the review is not done.
 */
@Composable
private fun ReportReviewBox(
    rx: Rx,
    review: RxReview?,
    feeLabel: String,
    serialDate: Long?,
    signedIn: Boolean,
    onSerial: (Long) -> Unit,
) {
    val c = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
        // The same flag value feeds both PayRules checks, so whether the block shows and whether
        // payment can start always agree.
        val payOn = PayGate.rememberOn("pay_report_review")
        // When there is no review or PayRules hides it, none of the review block shows. The serial
        // action below may still show.
        if (review != null && PayRules.reviewShown(
                review.noFee, review.status, review.payStatus, payOn,
            )
        ) {
            val canStart = PayRules.reviewCanStart(
                review.noFee, review.status, review.payStatus, payOn,
            )
            Text(RxNetText.reviewStatus(review.status), Modifier.testTag("review_status"),
                color = c.primary, style = MaterialTheme.typography.bodyMedium)
            // Explains what the fee buys while the review is still unpaid.
            if (!review.noFee && review.status == "unpaid" &&
                (canStart || review.payStatus in PayRules.REVIEW_RUNNING)
            ) {
                // Bangla shows the fee with num(); other languages use plain toString(). The taka
                // sign leads in both.
                val fee = "৳" + if (isBangla()) num(review.fee) else review.fee.toString()
                Text(
                    tr(
                        "The doctor reads the report and writes a comment for you after you pay the fee: $fee. " +
                            "The money goes to the doctor; it comes back if the doctor does not look.",
                        "ফি দিলে ডাক্তার রিপোর্ট দেখে আপনার জন্য মন্তব্য লিখবেন: $fee। " +
                            "টাকা ডাক্তারের কাছে যায়; ডাক্তার না দেখলে ফেরত আসে।",
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // A declined review shows the doctor's note.
                if (review.rejectNote.isNotBlank()) {
                    // The note sits inside the unpaid branch, so it only appears while the fee
                    // explainer is shown.
                    Text(
                        tr("Doctor's note: ", "ডাক্তারের নোট: ") + review.rejectNote,
                        color = c.error, style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // Fee entry while a payment is pending or can be started.
            if (!review.noFee && (review.payRequestId.isNotBlank() || canStart)) {
                // This also shows while a pay request id exists, even when canStart is false, so
                // an already-started payment stays visible.
                ReviewFeeEntry(feeLabel, canStart)
            }
            // A done review with a blank comment shows no card.
            if (review.status == "done" && review.comment.isNotBlank()) {
                Card(colors = CardDefaults.cardColors(containerColor = c.secondaryContainer)) {
                    Column(
                        Modifier.fillMaxWidth().padding(12.dp), Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(review.doctorName, fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelLarge)
                        Text(review.comment, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
        // A null review also passes this check, so the serial is offered when no review exists. It
        // needs both a date and a chamber. When signed out it stays visible but disabled.
        if (serialDate != null && rx.chamberIndex != null && review?.status != "done") {
            SmallAction(
                tr("Get a serial to show it (", "দেখানোর সিরিয়াল নিন (") +
                    Rules.formatDate(serialDate) + ")",
                R.drawable.ic_calendar_month,
                onClick = { onSerial(serialDate) },
                enabled = signedIn,
            )
        }
    }
}
