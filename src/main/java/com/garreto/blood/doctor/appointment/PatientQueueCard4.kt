/*
 * Draws one patient's place in a doctor's queue from a single PatientQueueInfo snapshot and keeps
 * no state of its own. Two large numbers come first: the serial being served and the patient's own
 * serial. Then a recognised state string picks one headline, and any other state shows the waiting
 * view instead: the count ahead, the average minutes, and an ETA box with an arrive-by
 * instruction. Last come the status of a 'late' request and a button that only passes the tap to
 * onLate.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.Tag

/**
 * The patient's own serial card: the serial now being served, the patient's own serial, the live
 * state, the time estimate and the 'late' request.
 */
@Composable
internal fun PatientQueueCard(info: PatientQueueInfo, onLate: () -> Unit) {
    val scheme = MaterialTheme.colorScheme

    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Now serving + your serial, both shown large.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(tr("Now", "এখন চলছে"), color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall)
                // Both conditions are needed: a started queue whose current serial is 0 or below
                // also shows the dash, not a zero.
                Text(if (info.started && info.current > 0) num(info.current) else "—",
                    fontSize = 26.sp, fontWeight = FontWeight.Bold)
            }
            Column(Modifier.weight(1f)) {
                Text(tr("Your serial", "আপনার সিরিয়াল"), color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall)
                Text(num(info.serial), fontSize = 26.sp, fontWeight = FontWeight.Bold,
                    color = scheme.primary)
            }
        }

        // The break tag does not depend on state, so it can appear above a "Seen" or "It's your
        // turn" headline too.
        if (info.paused) {
            Tag(tr("Doctor is on a short break", "ডাক্তার একটু বিরতিতে"),
                scheme.primaryContainer, scheme.onPrimaryContainer)
        }

        // The headline for the current state.
        val headline = when (info.state) {
            "done" -> tr("Seen", "দেখা হয়ে গেছে")
            "now" -> tr("It's your turn now", "এখন আপনার পালা")
            "no_show" -> tr("You were called but were not there", "আপনাকে ডাকা হয়েছিল, কিন্তু আপনাকে পাওয়া যায়নি")
            "passed" -> tr("Your serial has passed — tell the chamber", "আপনার সিরিয়াল পার হয়ে গেছে — চেম্বারে জানান")
            "finished" -> tr("Today's serials are over", "আজকের সিরিয়াল শেষ")
            else -> null
        }
        // A known state replaces the whole waiting block, including the ETA. Any other state
        // string, or none, falls through to the waiting view below.
        if (headline != null) {
            Text(headline, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall,
                color = if (info.state == "now") scheme.primary else scheme.onSurface)
        } else {
            // This line is added above the count ahead, not in place of it, so a queue that has
            // not started still shows how many are before the patient.
            if (!info.started) {
                Text(tr("Not started yet", "এখনো শুরু হয়নি"),
                    color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
            Text(tr("${info.ahead} before you", "আপনার আগে ${num(info.ahead)} জন"),
                fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            if (info.later) {
                Text(tr("You will be seen at the end", "আপনাকে সবার শেষে দেখা হবে"),
                    color = scheme.tertiary, style = MaterialTheme.typography.bodyMedium)
            }
            Text(tr("Doctor takes ~${info.avgMin} min each", "ডাক্তার গড়ে ${num(info.avgMin)} মিনিট নেন"),
                color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            // The box appears only when eta is present. A missing etaLow or etaHigh falls back to
            // eta, which makes the band zero wide, so the exact time is shown.
            info.eta?.let { eta ->
                // Quote the band rather than the exact minute once it is ten minutes or wider.
                val low = info.etaLow ?: eta
                val high = info.etaHigh ?: eta
                // Times are in milliseconds, so the threshold is 600,000. With low 10:00 and high
                // 10:12 the gap is 12 minutes and the band "10:00–10:12" is shown; with high 10:08
                // the gap is 8 minutes and only formatTime(eta) is shown.
                val when_ = if (high - low >= 10 * 60_000L)
                    "${Rules.formatTime(low)}–${Rules.formatTime(high)}" else Rules.formatTime(eta)
                // The forecast turned into a plain instruction: be here by this time.
                val arriveBy = info.arriveBy
                val instruction = if (arriveBy != null) {
                    // The clock is read while the card is composed, so the text switches to "Come
                    // now" only when the card is composed again after arriveBy. A time exactly
                    // equal to now already counts as "Come now".
                    if (arriveBy <= System.currentTimeMillis())
                        tr("Come now", "এখনই চলে আসুন")
                    else tr("Be there by ${Rules.formatTime(arriveBy)}",
                        "${Rules.formatTime(arriveBy)}-এর মধ্যে উপস্থিত থাকুন")
                } else null

                // The tinted box groups the forecast with its instruction. Without arriveBy it
                // holds just the forecast line.
                Surface(
                    color = scheme.primaryContainer,
                    contentColor = scheme.onPrimaryContainer,
                    shape = RoundedCornerShape(10.dp), modifier = Modifier.fillMaxWidth()
                ) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(tr("Doctor's turn at around $when_", "ডাক্তারের পালা আনুমানিক $when_"),
                            style = MaterialTheme.typography.bodyMedium)
                        // Only shown when an arrival time is known.
                        if (instruction != null) {
                            Text(instruction, fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.titleSmall)
                        }
                    }
                }
            }
        }

        // The 'late' request and the doctor's reply to it.
        info.late?.let { l ->
            val verdict = when (l.status) {
                "ok" -> tr("Doctor: OK", "ডাক্তার: ঠিক আছে")
                "later" -> tr("Doctor: come later", "ডাক্তার: পরে আসুন")
                else -> tr("Waiting for reply", "উত্তরের অপেক্ষায়")
            }
            // Only the status "asked" gets the muted colour. "ok", "later" and any other value are
            // drawn in tertiary, even though any value other than "ok" or "later" reads "Waiting
            // for reply".
            Text(tr("Asked for ${l.min} min", "সময় চেয়েছেন: ${num(l.min)} মিনিট") + " · " + verdict,
                color = if (l.status == "asked") scheme.onSurfaceVariant
                        else scheme.tertiary,
                style = MaterialTheme.typography.bodyMedium)
        }

        // The button depends only on canLate, so it can show next to an existing request. The card
        // does not record the request; it only calls onLate.
        if (info.canLate) {
            OutlinedButton(onClick = onLate) {
                Text(tr("I may be 10–15 min late — is that OK?",
                    "আমার হয়তো ১০–১৫ মিনিট দেরি হতে পারে — ঠিক আছে?"))
            }
        }
    }
}
