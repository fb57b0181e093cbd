/*
 * Lays out the booking dialog's content from a Chamber and from state holders the caller owns, so
 * the booking call reads back the same note, member and date this body writes. Each section is
 * conditional: an online chamber swaps the address for a video line and adds a payment note, an
 * advance booking adds the deposit line, and the member chooser appears only when family members
 * exist. Typed text and quick chips both write to the note, and both cap it at 300 characters. The
 * date button only sets showDate, so the picker is shown by whatever observes that flag.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.account.CareMode
import com.garreto.blood.account.FamilyMember
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.pay.PayText
import com.garreto.blood.settings.ChipRows

/**
 * The dialog body: the place + time line (online = video, no address), the advance line,
 * a note on paying and joining for an online chamber, who it's for, then date + reason.
 * The reason is a text field + quick chips that add to it.
 */
@Composable
internal fun BookDialogBody(
    chamber: Chamber, advance: Boolean, family: MutableState<List<FamilyMember>>,
    memberId: MutableState<String>, showDate: MutableState<Boolean>,
    date: MutableState<Long?>, note: MutableState<String>, errorMsg: MutableState<String?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (chamber.online) {
            IconLine(R.drawable.ic_online_video,
                tr("Online (video) — no address needed", "অনলাইন (ভিডিও) — ঠিকানা লাগবে না"))
        } else {
            IconLine(R.drawable.ic_local_hospital, chamber.label)
        }
        // The time line appears for both online and in-person chambers.
        IconLine(R.drawable.ic_schedule, chamber.timeText)
        if (advance) {
            // Advance booking: the deposit and its refund window.
            IconLine(R.drawable.ic_payments, BookText.advanceLine(
                PayText.money(chamber.advance), chamber.advanceRefundHours,
            ))
        }
        if (chamber.online) {
            SmallNote(tr(
                "Once confirmed you'll see the doctor's bKash number to send the fee. At the time, join the video call from the app.",
                "নিশ্চিত হলে ফি পাঠানোর জন্য ডাক্তারের bKash নম্বর দেখবেন। সময় হলে অ্যাপ থেকেই ভিডিও কলে যুক্ত হবেন।",
            ))
        }
        if (family.value.isNotEmpty()) {
            Text(tr("For whom", "কার জন্য"), style = MaterialTheme.typography.labelLarge)
            val familyIds = family.value.map { it.id }
            // The blank option is placed first so the account holder is always offered;
            // bookAppointment turns a blank memberId into null, so this choice books for the
            // holder.
            ChipRows(
                options = listOf("") + familyIds,
                selected = setOf(memberId.value),
                // The blank id is the account holder themself.
                label = { id ->
                    if (id.isBlank()) {
                        // Falls back to the Me label when CareMode has no name set.
                        CareMode.name.value.ifBlank { tr("Me", "আমি") }
                    } else {
                        // An id no longer in the family list gets an empty label rather than a
                        // crash.
                        family.value.firstOrNull { it.id == id }?.name ?: ""
                    }
                },
                onToggle = { memberId.value = it },
            )
        }
        // The date card: a tap opens the date picker.
        OutlinedButton(onClick = remember { { showDate.value = true } }, modifier = Modifier.fillMaxWidth(),
            content = { with(DatePickerContent(date)) { invoke() } })
        // The reason — quick chips add to this same box.
        OutlinedTextField(
            value = note.value, onValueChange = { note.value = it.take(300) },
            modifier = Modifier.fillMaxWidth().testTag("book_note"),
            label = { Text(tr("Describe the problem", "সমস্যার বিবরণ")) },
            maxLines = 3,
        )
        // The chip text is merged by BookText.withChip and then cut to the same 300 characters as
        // typing, so a chip added near the limit can be partly cut off.
        ReasonChips { chip -> note.value = BookText.withChip(note.value, chip).take(300) }
        if (revisitShown(chamber)) {
            Text(BookText.whichFee(chamber), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.testTag("book_fee_note"))
        }
        // Shows the message bookAppointment stores on a failed booking.
        ErrorText(errorMsg.value)
    }
}
