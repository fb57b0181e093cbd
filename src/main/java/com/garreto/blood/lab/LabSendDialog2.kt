package com.garreto.blood.lab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.rx.SendErrorCard
import com.garreto.blood.settings.ChipRows

/**
 * Body of the send-to-lab dialog: optional header, home/lab choice, and for a home visit
 * the address, phone, day, time slot and note fields.
 */
internal class LabSendDialog2(
    private val header: String?,
    private val headerBold: Boolean,
    private val change: LabHome?,
    private val homeFee: Int?,
    private val slots: List<String>,
    private val pickedSlot: String?,
    private val home: MutableState<Boolean>,
    private val address: MutableState<String>,
    private val phone: MutableState<String>,
    private val day: MutableIntState,
    private val slot: MutableState<String?>,
    private val note: MutableState<String>,
    private val errorMsg: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start, modifier = Modifier) {
            if (header != null) Text(header, fontWeight = if (headerBold) FontWeight.SemiBold else FontWeight.Normal, style = MaterialTheme.typography.bodyMedium)
            // The home/lab choice appears only when change is null; otherwise home keeps whatever
            // value it already has.
            if (change == null) ChipRows(listOf("home", "lab"), setOf(if (!home.value) "lab" else "home"), 1, {
                if (it == "home") {
                    tr("Come and take the sample from home", "\u09ac\u09be\u09b8\u09be \u09a5\u09c7\u0995\u09c7 \u09a8\u09ae\u09c1\u09a8\u09be \u09a8\u09bf\u09a4\u09c7 \u0986\u09b8\u09ac\u09c7")
                } else {
                    tr("I'll go to the lab", "\u09b2\u09cd\u09af\u09be\u09ac\u09c7 \u0997\u09bf\u09af\u09bc\u09c7 \u09a6\u09c7\u09ac")
                }
            }, { home.value = it == "home" })
            if (home.value) {
                if (homeFee != null) IconLine(R.drawable.ic_payments, LabPriceText.homeFee(homeFee))
                val s1 = address.value
                OutlinedTextField(s1, {
                    // Input over 200 characters is cut to the first 200, not rejected, so pasted
                    // text is kept but trimmed.
                    address.value = it.take(200)
                }, Modifier.fillMaxWidth(), label = @Composable { Text(tr("House / road / area", "বাড়ি / রাস্তা / এলাকা")) }, minLines = 2)
                val s2 = phone.value
                OutlinedTextField(s2, {
                    // Input is capped at 20 characters; the phone keyboard type does not stop
                    // other characters from being pasted.
                    phone.value = it.take(20)
                }, Modifier.fillMaxWidth(), label = @Composable { Text(tr("Phone", "ফোন নম্বর")) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), singleLine = true)
                // Day chips are offsets from today: 0 = today, 1 = tomorrow, 2 = the day after.
                Text(tr("When", "কবে"), style = MaterialTheme.typography.labelLarge)
                // If day.intValue is outside 0..2, no day chip shows as selected.
                ChipRows(listOf("0", "1", "2"), setOf(day.intValue.toString()), 3, {
                    val today = LabPriceText.today()
                    // Each offset adds whole days of 86400000 ms to today; for example, "2" gives
                    // today + 172800000.
                    LabPriceText.dayWord(it.toInt() * 86400000L + today)
                }, { day.intValue = it.toInt() })
                // With no slots, only the note appears, and slot.value keeps its previous value.
                if (slots.isEmpty()) {
                    SmallNote(tr("No time left today \u2014 choose tomorrow", "\u0986\u099c \u0986\u09b0 \u09b8\u09ae\u09af\u09bc \u09a8\u09c7\u0987 \u2014 \u0995\u09be\u09b2 \u09ac\u09c7\u099b\u09c7 \u09a8\u09bf\u09a8"))
                } else {
                    // The highlighted chip follows pickedSlot, while a tap writes slot.value, so
                    // both must agree for the tap to show.
                    ChipRows(slots, if (pickedSlot == null) emptySet() else setOf(pickedSlot), 3, { LabPriceText.slot(it) }, { slot.value = it })
                }
                val s3 = note.value
                OutlinedTextField(s3, {
                    note.value = it.take(120)
                }, Modifier.fillMaxWidth(), label = @Composable { Text(tr("Note for the lab (optional)", "ল্যাবকে নোট (ঐচ্ছিক)")) }, placeholder = @Composable { Text(tr("Sample already collected, etc.", "স্যাম্পল আগেই দেওয়া আছে ইত্যাদি")) }, singleLine = true)
                SmallNote(tr("The lab will confirm the time.", "\u09b2\u09cd\u09af\u09be\u09ac \u09b8\u09ae\u09af\u09bc \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u0995\u09b0\u09c7 \u099c\u09be\u09a8\u09be\u09ac\u09c7\u0964"))
            }

            // The error card sits outside the home branch, so it shows for both home and lab
            // choices.
            SendErrorCard(errorMsg.value)
        }
    }
}
