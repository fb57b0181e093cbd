/*
 * Renders the staff-side card for an online video appointment: a header with a payment tag, then
 * (unless the view is NO_FEE) fee and TrxID lines, a note chosen by the payment view,
 * confirm/reject buttons and an error line, and finally the video join box for non-assistants. The
 * caller owns the three MutableState holders. The buttons here only write asking (true for
 * received, false for not received) and read busy, so the real confirm/reject work and any busy or
 * error updates must happen outside this function, reacting to asking.
 */
package com.garreto.blood.doctor.appointment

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
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote

/**
 * view picks the note and whether the actions show; assistant shortens the unpaid note and hides
 * the video box; busy, asking and errorMsg are shared with the caller.
 */
@Composable
internal fun StaffOnlinePanelContent(
    view: PayView,
    pay: OnlinePay,
    assistant: Boolean,
    appointmentId: String,
    status: String,
    date: Long,
    start: String,
    now: Long?,
    scheme: ColorScheme,
    busy: MutableState<Boolean>,
    asking: MutableState<Boolean?>,
    errorMsg: MutableState<String?>,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        modifier = Modifier.padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppIcon(
                R.drawable.ic_online_video,
                null,
                Modifier.size(18.dp),
                scheme.primary,
            )
            Spacer(Modifier.width(6.dp))
            // weight(1f) lets the title fill the free width, which pushes the payment tag to the
            // right edge of the row.
            Text(
                tr("Online (video)", "অনলাইন (ভিডিও)"),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.weight(1f),
            )
            PayStateTag(pay, forAdmin = true)
        }
        // With NO_FEE the whole payment block is skipped, error text included, leaving only the
        // header and the video box.
        if (view != PayView.NO_FEE) {
            // The check is on fee, but the text shows feeShort.
            if (pay.fee.isNotBlank()) {
                IconLine(R.drawable.ic_payments, tr("Fee: ", "ফি: ") + pay.feeShort)
            }
            if (pay.ref.isNotBlank()) {
                Text(
                    "TrxID: ${pay.ref}",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
            // PAID and any other view fall to the empty else branch and show no note.
            when (view) {
                PayView.CLAIMED ->
                    SmallNote(
                        if (pay.ref.isNotBlank())
                            tr(
                                "The patient says they sent it. Check this TrxID in your bKash.",
                                "রোগী টাকা পাঠিয়েছেন বলছেন। আপনার bKash-এ এই TrxID মিলিয়ে দেখুন।",
                            )
                        else
                            tr(
                                "The patient says they sent it (no TrxID). Check your bKash.",
                                "রোগী টাকা পাঠিয়েছেন বলছেন (TrxID দেননি)। আপনার bKash দেখে নিন।",
                            )
                    )
                // Assistants get only the short text, without the hint about taking the call,
                // since they are never shown the join box.
                PayView.UNPAID ->
                    SmallNote(
                        if (assistant)
                            tr("Not sent yet.", "এখনো পাঠাননি।")
                        else
                            tr(
                                "Not sent yet. You can still take the call — your choice.",
                                "এখনো পাঠাননি। চাইলে তবুও কলে যুক্ত হতে পারেন — আপনার ইচ্ছা।",
                            )
                    )
                // The reason is added after a colon only when it is non-blank, so a reason of
                // "wrong amount" gives "You said you didn't get it: wrong amount".
                PayView.REJECTED ->
                    SmallNote(
                        tr("You said you didn't get it", "আপনি জানিয়েছেন টাকা পাননি") +
                            if (pay.rejectReason.isNotBlank()) ": ${pay.rejectReason}" else ""
                    )
                else -> {}
            }
            // Confirm/reject actions stay until the fee is marked paid.
            if (view != PayView.PAID) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Both buttons are disabled while busy. The spinner shows only on the button
                    // whose value matches asking, so busy with asking true spins this one.
                    SmallAction(
                        text = tr("Fee received", "ফি পেয়েছি"),
                        icon = R.drawable.ic_check_circle,
                        onClick = { asking.value = true },
                        primary = true,
                        enabled = !busy.value,
                        busy = busy.value && asking.value == true,
                    )
                    // Not received is offered only when the patient claims to have paid; UNPAID
                    // and REJECTED show just Fee received.
                    if (view == PayView.CLAIMED) {
                        SmallAction(
                            text = tr("Not received", "পাইনি"),
                            icon = null,
                            onClick = { asking.value = false },
                            enabled = !busy.value,
                            busy = busy.value && asking.value == false,
                        )
                    }
                }
            }
            // The error sits inside the payment block, so it is hidden when the view is NO_FEE.
            ErrorText(errorMsg.value)
        }

        // Assistants never get the join controls.
        if (!assistant) {
            VideoJoinBox(appointmentId, status, date, start, now)
        }
    }
}
