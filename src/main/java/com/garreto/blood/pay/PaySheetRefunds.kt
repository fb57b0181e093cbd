/*
 * Lists each refund leg of a pay request as a sentence with amount, method and time, and adds a
 * note and answer buttons for legs still awaiting the user. It ends with at most one summary line
 * drawn from the request as a whole. scope, asUid, onChanged, busy and errorMsg are passed
 * unchanged to PaySheetRefundActions, which does the actual updating.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.invoice.InvoiceText

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun PaySheetRefunds(
    r: PayRequest,
    scheme: ColorScheme,
    scope: CoroutineScope,
    asUid: String?,
    onChanged: (PayRequest) -> Unit,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
) {
    Column(
        Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // per-leg refunds
        for (x in r.refunds) {
            // Only the literal "cash" gets the localized phrase. Any other method shows the
            // transaction id, e.g. trxId "ABC" gives "TrxID ABC".
            val via = if (x.via == "cash") tr("in cash", "নগদে") else "TrxID ${x.trxId}"
            // "sent" is worded as the business's claim and "received" as confirmed. Every other
            // state, including unrecognised ones, is worded as the user denying receipt.
            val line = when (x.state) {
                "sent" -> tr("The business says it sent ", "প্রতিষ্ঠান বলছে ফেরত পাঠিয়েছে ") +
                        "${PayText.money(x.amount)} ($via)"
                "received" -> "${PayText.money(x.amount)}" + tr(" came back", " ফেরত এসেছে")
                else -> "${PayText.money(x.amount)}" +
                        tr(" — you said it did not come", " — আপনি পাননি বলে জানিয়েছেন")
            }
            // Sent legs are bold because they are the ones still waiting on the user's answer.
            Text(line, color = scheme.onSecondaryContainer,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = if (x.state == "sent") FontWeight.SemiBold else FontWeight.Normal)
            // A time of zero or below counts as unknown, so no date line is drawn.
            if (x.at > 0) {
                Text(InvoiceText.dateTime(x.at, isBangla()),
                    color = scheme.onSecondaryContainer,
                    style = MaterialTheme.typography.bodySmall)
            }
            // Buttons appear only for legs the business marked sent on requests not claimedByMe.
            // Received or denied legs are display-only.
            if (x.state == "sent" && !r.claimedByMe) {
                Text(
                    tr(
                        "Check your own app's message first. If you say nothing for 7 days, it counts as received.",
                        "আগে নিজের অ্যাপের মেসেজ দেখে নিন। ৭ দিন কিছু না জানালে পাওয়া গেছে বলে ধরা হবে।",
                    ),
                    color = scheme.onSecondaryContainer,
                    style = MaterialTheme.typography.bodySmall,
                )
                // FlowRow lets the action buttons wrap onto a new line when the width runs out.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    PaySheetRefundActions(scope, r, asUid, onChanged, x, busy, errorMsg)
                }
            }
        }
        // state the refund outcome in words
        when {
            // Checked first, so a gateway refund whose status is also "refunded" shows only this
            // line. A blank gateway falls back to "bkash" for the provider name.
            r.refund?.via == "gateway" -> Text(
                BizPayText.refundedOnline(BizPayText.provider(r.gateway.ifBlank { "bkash" })),
                Modifier.testTag("pay_refund_online"), color = scheme.onSecondaryContainer,
                style = MaterialTheme.typography.bodySmall,
            )
            // If neither condition holds, no summary line is shown.
            r.status == "refunded" -> Text(
                tr("The whole refund came back", "ফেরতের পুরো টাকা এসেছে"),
                Modifier.testTag("pay_refund_all_back"), color = scheme.onSecondaryContainer,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
