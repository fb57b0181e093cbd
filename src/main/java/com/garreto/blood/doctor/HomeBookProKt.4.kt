/*
 * Renders a doctor's home-visit bookings: a list card whose text depends on the segment ("new",
 * "agreed", "done"), and a detail body chosen by booking status, plus a reason picker. Labels and
 * dates come from HomeBookText and HomeWhen. Taps and edits go back through callbacks, and the
 * reason picker keeps no state, so the caller must store the chosen reason and note.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.ui.Button

/**
 * Both the card tap and the "Answer" button call onOpen, so answering happens in the detail view
 * rather than on the card.
 */
@Composable
private fun HomeProCardRow(booking: HomeBooking, seg: String, now: Long, onOpen: () -> Unit) {
    HomeCard(onClick = onOpen, modifier = Modifier.testTag("home_pro_card")) {
        // The status tag appears only in the "done" segment.
        if (seg == "done") {
            val (t, k) = HomeBookText.proTag(booking); HomeTag(t, k)
        }
        Text(booking.patientName, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        // Finished bookings show only the date, while other segments show the day and time
        // relative to now.
        Text(
            if (seg == "done") HomeWhen.date(booking.day)
            else HomeWhen.list(booking.day, booking.time, now), fontSize = 15.sp,
        )
        // In "done", a recorded reason replaces the summary. Otherwise service names and the
        // amount taken are joined with " · ", skipping blank names or a null amount, so an empty
        // line results when both are missing. "agreed" adds the advance text only when paid is
        // above zero.
        Text(
            when (seg) {
                "done" -> HomeBookText.reasonText(booking)?.let { HomeBookText.reason(it) }
                    ?: listOfNotNull(
                        booking.serviceNames.takeIf { it.isNotBlank() },
                        booking.amountTaken?.let { HomeBookText.taken(it.toDouble()) },
                    ).joinToString(" · ")
                "agreed" -> homeListSub(booking) +
                    if (booking.paid > 0.0) HomeBookText.advanceGot() else ""
                else -> homeListSub(booking)
            }, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp,
        )
        // Only new requests get the lock line and the answer button.
        if (seg == "new") {
            HomeLockLine(HomeBookText.lockList(), true)
            Button(
                onClick = onOpen, modifier = Modifier.padding(top = 4.dp).heightIn(min = 48.dp)
                    .testTag("home_answer"),
            ) { Text("Answer") }
        }
    }
}

/**
 * Any status other than "requested" or "accepted", unknown ones included, falls to the ended view.
 * Only the agreed view receives paymentsSection.
 */
@Composable
internal fun ColumnScope.HomeProDetail(
    b: HomeBooking, pay: HomePay?, now: Long, showPatient: Boolean,
    onChanged: (Any?, Any?) -> Unit,
    paymentsSection: String = "receipts/payments",
) {
    when (b.status) {
        "requested" -> HomeRequestDetail(b, pay, now, showPatient, onChanged)
        "accepted" -> HomeAgreedDetail(b, now, onChanged, paymentsSection)
        else -> HomeEndedDetail(b, onChanged)
    }
}

/**
 * Each row is selected when the selected string equals that reason, so null selects none.
 */
@Composable
internal fun HomeReasonRadios(
    selected: String?, note: String, onReason: (String) -> Unit, onNote: (String) -> Unit,
) {
    HomeBookText.REASONS.forEach { r ->
        Row(Modifier.fillMaxWidth().heightIn(min = 48.dp).selectable(
            selected = selected == r, role = Role.RadioButton,
            onClick = { onReason(r) },
        ).testTag("home_reason_${r}"), verticalAlignment = Alignment.CenterVertically) {
            // onClick is null because the whole 48dp row is selectable, so a tap anywhere on it
            // reports the reason once.
            RadioButton(selected = selected == r, onClick = null)
            Spacer(Modifier.width(12.dp))
            Text(HomeBookText.reasonLabel(r), fontSize = 15.sp)
        }
    }
    // The note field shows only for "other"; choosing another reason hides it without clearing the
    // stored note.
    if (selected == "other") {
        // The free-text note is capped at 200 characters.
        OutlinedTextField(
            note, { onNote(it.take(200)) }, Modifier.fillMaxWidth()
                .testTag("home_reason_note"), label = { Text("My reason") },
            shape = RoundedCornerShape(10.dp),
        )
    }
}
