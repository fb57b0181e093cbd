package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.ChamberTime
import com.garreto.blood.doctor.ChamberTimes
import com.garreto.blood.doctor.Weekdays

/** A chamber in a building, or the online (video) one; online only when it is allowed or already set. */
@Composable
internal fun ChamberModeChips(online: Boolean, onlineAllowed: Boolean, onMode: (Boolean) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FilterChip(!online, { onMode(false) }, { Text(tr("Chamber", "চেম্বার")) }, Modifier.testTag("chamber_mode_place"))
        FilterChip(online, { onMode(true) }, { Text(tr("Online (video)", "অনলাইন (ভিডিও)")) }, Modifier.testTag("chamber_mode_online"),
            enabled = online || onlineAllowed)
    }
}

/** The head of the online chamber, with its remove button. */
@Composable
internal fun OnlineChamberHeader(onRemove: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(tr("Online (video) chamber", "অনলাইন (ভিডিও) চেম্বার"), Modifier.weight(1f), fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall)
        TextButton(onRemove) { Text(tr("Remove", "সরান")) }
    }
}

/** The sitting times: for each slot its weekdays and its start and end (HH:MM); slots may be added and removed. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun TimeSlotsEditor(slots: List<ChamberTime>, onChange: (List<ChamberTime>) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        slots.forEachIndexed { i, t ->
            fun set(n: ChamberTime) = onChange(slots.toMutableList().also { it[i] = n })
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Weekdays.ORDER.forEach { d ->
                    FilterChip(d in t.days, { set(t.copy(days = if (d in t.days) t.days - d else (t.days + d).sorted())) },
                        { Text(Weekdays.short(d)) }, Modifier.testTag("slot_${i}_day_$d"))
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(t.start, { set(t.copy(start = it.filter { c -> c.isDigit() || c == ':' }.take(5))) }, Modifier.weight(1f).testTag("slot_${i}_start"),
                    label = { Text(tr("From", "শুরু")) }, placeholder = { Text("17:00") }, singleLine = true)
                OutlinedTextField(t.end, { set(t.copy(end = it.filter { c -> c.isDigit() || c == ':' }.take(5))) }, Modifier.weight(1f).testTag("slot_${i}_end"),
                    label = { Text(tr("To", "শেষ")) }, placeholder = { Text("21:00") }, singleLine = true)
                if (slots.size > 1) TextButton({ onChange(slots.filterIndexed { j, _ -> j != i }) }) { Text(tr("Remove", "সরান")) }
            }
        }
        if (ChamberTimes.clashSlots(slots)) ErrorText(tr("Two times overlap", "দুটি সময় একটার ওপর আরেকটা পড়েছে"))
        TextButton({ onChange(slots + ChamberTime()) }, Modifier.testTag("slot_add")) { Text(tr("Add a time", "আরেকটা সময় যোগ করুন")) }
    }
}

/** The online chamber's fee, its own bKash number for the fee, and a note to patients. */
@Composable
internal fun OnlineChamberFields(c: Chamber, onChange: (Chamber) -> Unit) {
    OutlinedTextField(c.fee, { onChange(c.copy(fee = it.take(40))) }, Modifier.fillMaxWidth().testTag("online_fee"),
        label = { Text(tr("Fee", "ফি")) }, singleLine = true, enabled = !c.noFee)
    NoFeeCheck(c.noFee) { onChange(c.copy(noFee = it, fee = if (it) "" else c.fee)) }
    OutlinedTextField(c.bkashNumber, { onChange(c.copy(bkashNumber = it.filter { ch -> ch.isDigit() || ch == '+' }.take(15))) },
        Modifier.fillMaxWidth().testTag("online_bkash"), label = { Text(tr("bKash number for the fee", "ফি নেওয়ার bKash নম্বর")) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), singleLine = true,
        isError = c.bkashNumber.isNotBlank() && !OnlineChambers.bkashOk(c.bkashNumber))
    if (OnlineChambers.bkashNew(c)) SmallNote(OnlineText.BKASH_24H)
    OutlinedTextField(c.note, { onChange(c.copy(note = it.take(OnlineChambers.NOTE_MAX))) }, Modifier.fillMaxWidth().testTag("online_note"),
        label = { Text(tr("Note to patients", "রোগীদের জন্য নোট")) })
    ErrorText(OnlineChambers.problem(c))
}

/** "No fee" for this chamber. */
@Composable
internal fun NoFeeCheck(noFee: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(noFee, onChange, Modifier.testTag("chamber_no_fee"))
        Text(tr("No fee", "ফি নেই"), style = MaterialTheme.typography.bodyMedium)
    }
}

/** The fee of a patient who comes again within some days, and the rule it makes. */
@Composable
internal fun RevisitFeeFields(c: Chamber, assistants: Boolean, onChange: (Chamber) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(c.feeAgain?.toString().orEmpty(), { onChange(c.copy(feeAgain = it.filter(Char::isDigit).take(6).toIntOrNull())) },
            Modifier.weight(1f).testTag("chamber_fee_again"), label = { Text(RevisitText.fee()) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
        OutlinedTextField(c.againDays?.toString().orEmpty(), { onChange(c.copy(againDays = it.filter(Char::isDigit).take(3).toIntOrNull())) },
            Modifier.weight(1f).testTag("chamber_again_days"), label = { Text(RevisitText.days()) }, suffix = { Text(RevisitText.daySuffix()) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
    }
    if (c.feeAgain != null && c.againDays != null) SmallNote(RevisitText.rule(c))
    SmallNote(RevisitText.queueNote(assistants))
}
