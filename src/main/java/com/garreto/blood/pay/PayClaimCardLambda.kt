/*
 * Renders the body of a payment-claim card inside a column: a header row with the payer, the
 * purpose and the amount, then the claim details, then the action buttons. The two MutableState
 * flags are shared with whoever builds this object, and the buttons' only effect here is to set
 * one of them to true. Claim detail lines are added only when a claim exists, and each optional
 * line is skipped when its field is blank or unset.
 */
package com.garreto.blood.pay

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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.net.DeskNet
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.invoice.InvoiceText

/**
 * Body of the payment-claim card: payer and amount, the claim details (if any)
 * and the "received" / "not received" actions.
 */
internal class PayClaimCardLambda(
    private val claim: PayClaim?,
    private val method: PayMethod?,
    private val scheme: ColorScheme,
    private val request: PayRequest,
    private val confirming: MutableState<Boolean>,
    private val rejecting: MutableState<Boolean>
) {
    /**
     * Draws the card body each time it is composed. Every value comes from the constructor fields,
     * so the card changes only when a new instance with different data is composed.
     */
    @Composable
    operator fun invoke(cardBody: ColumnScope) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight of 1f lets the name and purpose column take all leftover width, which
                // pushes the amount to the right edge of the row.
                Column(modifier = Modifier.weight(1f)) {
                    // A blank payer name falls back to the translated word for patient, so the
                    // title line is never empty.
                    val text = request.payerName.ifBlank { tr("Patient", "রোগী") }
                    Text(
                        text = text,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        text = PayText.purpose(request.purpose),
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Text(
                    text = PayText.money(request.amount),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
            }
            // With no claim, only the header row and the action row are drawn.
            if (claim != null) {
                // Only the last four digits of the receiving number are shown on the desk.
                val target = method
                    ?.let { " → " + if (DeskNet.active) "…" + it.number.takeLast(4) else it.number }
                    .orEmpty()
                // When there is no method, the target is an empty string, and the line shows only
                // the claim's method. If the receiving number is "0123456789" and DeskNet.active
                // is true, the line ends with " → …6789".
                Text(
                    text = PayText.method(claim.method) + target,
                    style = MaterialTheme.typography.bodyMedium
                )

                // The test tag lets UI tests find the transaction id line.
                Text(
                    text = "TrxID: " + claim.trxId,
                    modifier = Modifier.testTag("pay_claim_trx"),
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.titleMedium
                )

                // A blank senderLast4 hides the whole line instead of showing the label with
                // nothing after it.
                if (!claim.senderLast4.isBlank()) {
                    Text(
                        text = tr(
                            "Sender number ends ",
                            "পাঠানো নম্বরের শেষ "
                        ) + claim.senderLast4,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }

                // An unset time of zero or less hides the date line. The same guard keeps the
                // overdue check below from treating the time as very old.
                if (claim.at > 0L) {
                    val text3 = InvoiceText.dateTime(claim.at, isBangla())
                    Text(
                        text = text3,
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                // The test tag lets UI tests check who sent the claim. The line is left out when
                // byName is blank.
                if (!claim.byName.isBlank()) {
                    val text4 = PayText.sentBy(claim.byName)
                    Text(
                        text = text4,
                        modifier = Modifier.testTag("pay_claim_by"),
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                val text5 = tr(
                    "The patient says they sent it — check it in your own app",
                    "\u09b0\u09cb\u0997\u09c0 \u09ac\u09b2\u099b\u09c7\u09a8 \u09aa\u09be\u09a0\u09bf\u09af\u09bc\u09c7\u099b\u09c7\u09a8 \u2014 \u0986\u09aa\u09a8\u09be\u09b0 \u0985\u09cd\u09af\u09be\u09aa\u09c7 \u09ae\u09bf\u09b2\u09bf\u09af\u09bc\u09c7 \u09a8\u09bf\u09a8"
                )
                Text(
                    text = text5,
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                // Flag claims that have been waiting for more than a day.
                if (claim.at > 0L && System.currentTimeMillis() - claim.at > 86_400_000L) {
                    // The cutoff is 86,400,000 ms, which is 24 hours. A claim made 25 hours ago
                    // gives 90,000,000 ms, so the warning shows in the error colour. The clock is
                    // read only while composing, so the warning appears on the next recomposition,
                    // not exactly at the 24-hour mark.
                    val text6 = tr(
                        "Waiting over 24 hours — please check it",
                        "\u09e8\u09ea \u0998\u09a3\u09cd\u099f\u09be\u09b0 \u09ac\u09c7\u09b6\u09bf \u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be\u09af\u09bc \u2014 \u09a6\u09c7\u0996\u09c7 \u09a8\u09bf\u09a8"
                    )
                    Text(
                        text = text6,
                        color = scheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                val text7 = tr("Received", "\u09aa\u09c7\u09af\u09bc\u09c7\u099b\u09bf")
                val drawableId: Int? = R.drawable.ic_check_circle
                val copy2 = Modifier.testTag("pay_confirm")
                // remember keeps one callback instance across recompositions, so SmallAction gets
                // the same lambda each time.
                val lambda = remember { { confirmClick(confirming) } }
                // The confirm action is always offered, while the reject action depends on
                // PayRules.canDecide for this request.
                SmallAction(text7, drawableId, lambda, copy2, true)
                if (PayRules.canDecide(request)) {
                    val text8 = tr("Not received", "পাইনি")
                    val lambda2 = remember { { rejectClick(rejecting) } }
                    SmallAction(text8, null, lambda2, Modifier.testTag("pay_reject"))
                }
            }
        }
    }

    /**
     * The click handlers only raise a flag. Clearing it and acting on it are left to the code that
     * owns the two states.
     */
    companion object {
        /**
         * Delegates to the body function that sets confirming to true.
         */
        private fun confirmClick(confirming: MutableState<Boolean>) = confirmClickBody(confirming)

        private fun confirmClickBody(confirming: MutableState<Boolean>) {
            confirming.value = true
        }

        /**
         * Delegates to the body function that sets rejecting to true.
         */
        private fun rejectClick(rejecting: MutableState<Boolean>) = rejectClickBody(rejecting)

        private fun rejectClickBody(rejecting: MutableState<Boolean>) {
            rejecting.value = true
        }
    }
}
