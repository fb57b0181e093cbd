/*
 * Draws the patient's online-visit panel as one Compose column. It shows a header with the fee
 * state tag, then one of three fee sections, then an optional report action and the video join
 * box. The fee section is picked from the pay view, the appointment status and whether a payment
 * request id exists. Pay data and view arrive as fixed constructor values. The three MutableState
 * flags are shared with the caller: this code only sets claiming and reporting to true and reads
 * reported, leaving the caller to act on those changes.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.pay.PayMethod
import com.garreto.blood.pay.PayNumberRow
import com.garreto.blood.pay.PayOnlyHereWarning
import com.garreto.blood.pay.PayStepList
import com.garreto.blood.pay.PayText

/**
 * Content of the patient's online-visit panel: the video visit header,
 * the fee state with its pay controls, the report action and the video
 * join box. The panel's state is passed in as parameters.
 */
internal class PatientOnlinePanelContent(
    private val pay: OnlinePay,
    private val view: PayView,
    private val status: String,
    private val appointmentId: String,
    private val onChanged: () -> Unit,
    private val scheme: ColorScheme,
    private val date: Long,
    private val start: String,
    private val now: Long?,
    private val claiming: MutableState<Boolean>,
    private val reported: MutableState<Boolean>,
    private val reporting: MutableState<Boolean>,
) {
    /**
     * Being an operator, invoke lets an instance be called like a composable function inside a
     * composition, as in PatientOnlinePanelContent(...)().
     */
    @Composable
    operator fun invoke() {
    Column(
        Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The title takes weight 1f, so it fills the spare width and pushes PayStateTag to the
        // row's trailing edge.
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppIcon(
                R.drawable.ic_online_video,
                null,
                Modifier.size(18.dp),
                scheme.primary,
            )
            Spacer(Modifier.width(6.dp))
            Text(
                tr("Online (video) visit", "অনলাইনে (ভিডিও) দেখাবেন"),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.weight(1f),
            )
            PayStateTag(pay)
        }
        // A note made only of whitespace counts as blank, so no empty info line is drawn.
        if (pay.note.isNotBlank()) {
            IconLine(R.drawable.ic_info, pay.note)
        }
        // The branches are tried in order. A pending status wins over a request id, so a pending
        // appointment never reaches OnlineFeeSheet even when pay.requestId is set. A NO_FEE view
        // fails all three branches and leaves only the header, the report check and the video box.
        if (view != PayView.NO_FEE && status == "pending") {
            // The appointment's still just a *request* -- the doctor
            // hasn't confirmed it yet, so no provider number, button or
            // claim status is shown until it moves forward.
            if (pay.fee.isNotBlank()) {
                IconLine(
                    R.drawable.ic_payments,
                    tr("Fee: ", "ফি: ") + pay.feeShort,
                )
            }
            // Tagged line that makes the absence of fee controls explicit.
            Box(Modifier.testTag("online_fee_after_confirm")) {
                IconLine(
                    R.drawable.ic_info,
                    tr(
                        "Send the fee after the doctor confirms",
                        "ডাক্তার নিশ্চিত করলে ফি পাঠাবেন",
                    ),
                )
            }
        } else if (view != PayView.NO_FEE && pay.requestId.isNotBlank()) {
            // Once a request id exists and the status is not pending, the whole fee area is handed
            // to OnlineFeeSheet together with onChanged. None of the bKash row, steps or claim
            // buttons below is drawn in this case.
            OnlineFeeSheet(appointmentId, pay, onChanged)
        } else if (view != PayView.NO_FEE) {
            if (pay.fee.isNotBlank()) {
                IconLine(
                    R.drawable.ic_payments,
                    tr("Fee: ", "ফি: ") + pay.feeShort,
                )
            }
            // The lead line: visible before the pay controls.
            if (view == PayView.UNPAID || view == PayView.REJECTED) PayOnlyHereWarning()
            // The method is built even when the bKash number is blank, because PayStepList still
            // needs it. The same value feeds both the number label and the steps.
            val method = PayMethod("bkash", pay.bkashNumber, "personal")
            // The copyable number row is skipped when the chamber has no bKash number. The steps
            // and buttons still appear.
            if (pay.bkashNumber.isNotBlank()) {
                PayNumberRow(
                    PayText.numberLabel("chamber", method),
                    pay.bkashNumber,
                    "copy_bkash",
                )
            }
            // NO_FEE cannot reach this point because the enclosing branch already excludes it, so
            // its arm is empty.
            when (view) {
                PayView.UNPAID, PayView.REJECTED -> {
                    if (view == PayView.REJECTED) {
                        // The reason is appended only when it is not blank. For example, the
                        // reason "wrong amount" gives "The doctor didn't get the money: wrong
                        // amount", while an empty reason leaves the bare sentence.
                        Text(
                            tr("The doctor didn't get the money", "ডাক্তার টাকা পাননি") +
                                if (pay.rejectReason.isNotBlank()) ": ${pay.rejectReason}" else "",
                            color = scheme.error,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // When no fee is set, an empty amount string is passed instead of feeShort.
                    PayStepList(
                        PayText.steps(
                            method,
                            if (pay.fee.isNotBlank()) pay.feeShort else "",
                            PayText.who("chamber"),
                        ),
                    )
                    // UNPAID and REJECTED share one action: both set claiming to true, and only
                    // the label changes between them.
                    Button(
                        onClick = { claiming.value = true },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(if (view == PayView.REJECTED) tr("Send payment again", "আবার টাকা পাঠিয়েছি") else tr("I've paid", "টাকা দিয়েছি")) }
                }
                PayView.CLAIMED -> {
                    // The transaction id line appears only when a reference was recorded with the
                    // claim.
                    if (pay.ref.isNotBlank()) {
                        Text(
                            "TrxID: ${pay.ref}",
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                    SmallNote(
                        tr(
                            "The doctor will check it in bKash and confirm.",
                            "ডাক্তার bKash-এ মিলিয়ে নিশ্চিত করবেন।",
                        ),
                    )
                    // Change sets the same claiming flag as the pay button, so a submitted claim
                    // can be reopened while it waits for the doctor.
                    TextButton(onClick = { claiming.value = true }) {
                        Text(tr("Change", "পরিবর্তন"))
                    }
                }
                // Confirmed and refunded both use the check icon and differ only in text and in
                // colour, tertiary versus secondary.
                PayView.PAID -> {
                    IconLine(
                        R.drawable.ic_check_circle,
                        tr("The doctor confirmed your fee", "ডাক্তার ফি পাওয়া নিশ্চিত করেছেন"),
                        scheme.tertiary,
                    )
                }
                PayView.REFUNDED -> {
                    IconLine(
                        R.drawable.ic_check_circle,
                        tr("Fee refunded", "ফি ফেরত দেওয়া হয়েছে"),
                        scheme.secondary,
                    )
                }
                PayView.NO_FEE -> {}
            }
            // Shown on every fee state, not only the unpaid one.
            SmallNote(
                tr(
                    "The money goes straight to the doctor. Carevia doesn't hold or take any of it.",
                    "টাকা সরাসরি ডাক্তারের কাছে যায়। Carevia টাকা রাখে না, কিছু কাটে না।",
                ),
            )
        }
        // The appointment can be reported only once the fee is confirmed
        // and the visit is in a reportable state.
        if (view == PayView.PAID &&
            OnlineAppts.canReport(
                status,
                date,
                start,
                now ?: System.currentTimeMillis(),
            )
        ) {
            // The report check falls back to the system clock when now is null, which lets a
            // caller fix the time. Once reported is true, the note replaces the button, so
            // reporting is not offered a second time.
            if (reported.value) {
                SmallNote(tr("Reported. Carevia will look into it.", "রিপোর্ট পাঠানো হয়েছে। Carevia দেখবে।"))
            } else {
                // Tapping only sets reporting to true. reported is never changed here and must be
                // set by whoever handles that flag.
                TextButton(
                    onClick = { reporting.value = true },
                    modifier = Modifier.testTag("appt_report"),
                ) { Text(tr("Report this appointment", "এই অ্যাপয়েন্টমেন্ট রিপোর্ট করুন"), color = scheme.error) }
            }
        }
        // The video box is drawn on every path, whatever the fee view. It receives now as given,
        // possibly null, not the clock fallback used for the report check.
        VideoJoinBox(appointmentId, status, date, start, now)
    }
    }
}
