/*
 * Shows the body of a payment confirmation dialog: the requested amount, the payer's claim details
 * when a claim exists, a checklist the receiver must tick, a receipt note and any error. The
 * caller owns the ticked and errorMsg states. This composable only toggles ids in ticked and reads
 * errorMsg. PayConfirmYesButton reads the same ticked set to decide whether confirming is allowed,
 * and it writes errorMsg when a confirm call fails.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.CheckRow
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.invoice.InvoiceText

@Composable
internal fun PayConfirmDialogContent(
    request: PayRequest,
    claim: PayClaim?,
    ticked: MutableState<Set<String>>,
    errorMsg: MutableState<String?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            PayText.money(request.amount),
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
        )
        if (claim != null) {
            Text(
                "TrxID: ${claim.trxId}",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
            )
            // The sender suffix is added only when senderLast4 has text. For example, last four
            // 1234 appends " · from …1234" in English, and a blank value shows the method alone.
            Text(
                PayText.method(claim.method) +
                    if (claim.senderLast4.isBlank()) ""
                    else tr(" · from …", " · যে নম্বর থেকে: …") + claim.senderLast4,
                style = MaterialTheme.typography.titleMedium,
            )
            // A zero or negative timestamp counts as not recorded, so no date line is shown.
            if (claim.at > 0L) {
                Text(
                    InvoiceText.dateTime(claim.at, isBangla()),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The tag lets tests find the sender-name row, which is left out when byName is blank.
            if (claim.byName.isNotBlank()) {
                Text(
                    PayText.sentBy(claim.byName),
                    modifier = Modifier.testTag("pay_confirm_by"),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        Text(
            tr(
                "Open your own app and tick each one:",
                "নিজের অ্যাপ খুলে প্রতিটা মিলিয়ে টিক দিন:",
            ),
            style = MaterialTheme.typography.bodyMedium,
        )
        // Each id from PayRules.confirmChecks gets its own row, tagged "pay_check_<id>". Toggling
        // assigns a new set with the id added or removed, so ticking an id twice still leaves it
        // in the set only once.
        PayRules.confirmChecks(request).forEach { id ->
            CheckRow(
                checked = id in ticked.value,
                label = PayBiz.checkLabel(id),
                tag = "pay_check_$id",
            ) { on ->
                ticked.value = if (on) ticked.value + id else ticked.value - id
            }
        }
        SmallNote(
            tr(
                "The patient gets a receipt once you confirm.",
                "নিশ্চিত করলে রোগী রসিদ পাবেন।",
            )
        )
        // This shows the message that PayConfirmYesButton stores after a failed confirm call. That
        // message is cleared when the next attempt starts.
        ErrorText(errorMsg.value)
    }
}
