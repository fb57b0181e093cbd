/*
 * Shows a form where the lab picks one of three consecutive days, a slot, a time within that slot
 * and a short note, then submits them for the order. HomeConfirmDialog creates the remembered
 * state and passes the same holders to the content, which edits them, and to the button, which
 * submits them through submitHomeConfirm. While busy is set, the confirm and back buttons are
 * disabled and dismissal is ignored. A failure message appears under the form.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.settings.ChipRows
import androidx.compose.material3.TextButton
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.R
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.rx.LabOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The lab sets the day and time of a home visit and tells the patient. */
@Composable
fun HomeConfirmDialog(order: LabOrder, onDismiss: () -> Unit, onDone: () -> Unit) {
    // Orders without home-visit details render nothing.
    val home = order.home ?: return
    val scope = rememberCoroutineScope()
    // The patient picks among today and the next two days; the lab confirms within the same days.
    val days = (0..2).map { LabPriceText.today() + it * 86_400_000L }
    // The requested day is kept only if it exactly equals one of the offered values; otherwise
    // today is preselected. With days T, T+86,400,000 and T+172,800,000, T+86,400,000 stays and
    // anything else becomes T.
    val date = remember { mutableLongStateOf(home.date.takeIf { it in days } ?: days.first()) }
    val slot = remember { mutableStateOf(home.slot) }
    // A blank requested time falls back to the slot's first time, or to empty when the slot has
    // none, which keeps the confirm button disabled.
    val time = remember { mutableStateOf(home.time.ifBlank { LabPriceText.slotTimes(home.slot).firstOrNull().orEmpty() }) }
    val note = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    FormDialog(
        tr("Home visit time", "বাসায় যাওয়ার সময়"), { if (!busy.value) onDismiss() },
        { HomeConfirmDialogContent(home, days, date, slot, time, note, errorMsg) },
        { HomeConfirmDialogButton(scope, order, onDone, busy, errorMsg, date, time, note)() },
        { TextButton(onDismiss, enabled = !busy.value) { Text(tr("Back", "ফিরে যান")) } },
    )
}

@Composable
fun HomeConfirmDialogContent(
    home: LabHome, days: List<Long>,
    date: MutableLongState, slot: MutableState<String>, time: MutableState<String>,
    note: MutableState<String>, errorMsg: MutableState<String?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SmallNote(tr("Wants: ", "চেয়েছেন: ") + LabPriceText.wanted(home))
        Text(tr("Day", "দিন"), style = MaterialTheme.typography.labelLarge)
        // Days pass through the chips as decimal strings and are parsed back with toLong, so the
        // selected set must use the same toString form.
        ChipRows(days.map { it.toString() }, setOf(date.value.toString()), 3,
            { LabPriceText.dayWord(it.toLong()) }, { (it.toLong()).let { d -> date.longValue = d } })
        Text(tr("Time", "সময়"), style = MaterialTheme.typography.labelLarge)
        // Choosing a slot resets the time to that slot's first time, so the time chips and the
        // selection stay in one slot.
        ChipRows(LabPriceText.SLOTS, setOf(slot.value), 3,
            { LabPriceText.slot(it) }, { slot.value = it; time.value = LabPriceText.slotTimes(it).firstOrNull().orEmpty() })
        ChipRows(LabPriceText.slotTimes(slot.value), setOf(time.value), 4,
            { LabPriceText.hhmm(it) }, { time.value = it })
        // Typed input is cut to 120 characters; surrounding whitespace is trimmed only on submit.
        OutlinedTextField(note.value, { note.value = it.take(120) },
            Modifier.fillMaxWidth(), label = { Text(tr("Note", "নোট")) }, singleLine = true)
        Text(LabPriceText.dayWord(date.value) + " " + LabPriceText.hhmm(time.value),
            color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyLarge)
        ErrorText(errorMsg.value)
    }
}

@JvmSuppressWildcards
internal class HomeConfirmDialogButton(
    private val scope: CoroutineScope,
    private val order: LabOrder,
    private val onDone: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val date: MutableLongState,
    private val time: MutableState<String>,
    private val note: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The lambda captures the state holders rather than their values, so each click submits
        // the current date, time and note.
        val onConfirmHome: () -> Unit = remember(scope, order, onDone) {
            { scope.launch { submitHomeConfirm(busy, errorMsg, order, date, time, note, onDone) } }
        }
        // Disabled while a submission runs or when no time is chosen.
        TextButton(onClick = onConfirmHome, enabled = !busy.value && time.value.isNotBlank()) {
            ButtonContent(busy.value, tr("Tell the patient", "\u09b0\u09cb\u0997\u09c0\u0995\u09c7 \u099c\u09be\u09a8\u09be\u09a8"), R.drawable.ic_send)
        }
    }

}
