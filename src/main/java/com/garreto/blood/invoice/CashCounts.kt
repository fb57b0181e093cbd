/*
 * Cash counting for a business day or shift. Each entry point first checks that the business kind
 * is in CashCountApi.KINDS, and MyDayCashPart also needs the remote cash-count flag. CashCountForm
 * loads the amount the book expects for a scope and takes the counted, opening and note text. It
 * then hands the save to CashCountSaveCoroutine with a key made once per form. CashCountList reads
 * the counts of one day and reads them again whenever CashCountNav.changed moves. ShiftEndDialog
 * and ShiftEndContent put the form under the shift scope with the receipts and lock buttons, and
 * MyDayCashPart opens that dialog over today's list.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.Features
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.userText
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** The day-end card for cash: count today's drawer, and the counts of the picked day. */
@Composable
fun CashDayCard(kind: String, bizId: String, back: Int) {
    // Other kinds draw nothing, and none of the state below is created for them.
    if (kind !in CashCountApi.KINDS) return
    val open = remember { mutableStateOf(false) }
    // These two have no keys, so they keep their values when the body below is rebuilt for a new
    // back, kind or bizId.
    val round = remember { mutableIntStateOf(0) }
    // The built body is a lambda taking the Card's ColumnScope as its receiver, which the next
    // line passes in.
    val body = remember(back, kind, bizId) { CashDayCardContent(back, kind, bizId, open, round) }
    Card(Modifier.fillMaxWidth().testTag("day_cash")) { body(this) }
}

/** A count closes the whole day. */
internal fun cashScopeOfDay(): String = CashCountApi.DAY

/** Counted cash against what the book expects, saved once with its own op key. */
@Composable
fun CashCountForm(kind: String, bizId: String, scope: String) {
    val expected = remember { mutableStateOf<CashExpected?>(null) }
    val counted = remember { mutableStateOf("") }
    val opening = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val saved = remember { mutableStateOf<CashCount?>(null) }
    val err = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    // Made once for this form, so every save attempt from it, including a retry after a failure,
    // sends the same key.
    val opKey = remember { UUID.randomUUID().toString() }
    val context = LocalContext.current
    val co = rememberCoroutineScope()
    // Restarts when kind, bizId or scope change, cancelling the earlier fetch.
    LaunchedEffect(kind, bizId, scope) {
        try {
            expected.value = CashCountApi.expected(kind, bizId, scope)
        } catch (e: Throwable) {
            // TimeoutCancellationException is itself a CancellationException, so it is singled
            // out. A timeout becomes an error message, while a real cancellation, such as leaving
            // the screen, is thrown on so the coroutine ends quietly.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err.value = e.userText()
        }
    }
    val bn = isBangla()
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Shown only after the fetch succeeds; on failure only the error text appears.
        expected.value?.let { Text(CashText.inBook() + ": " + InvoiceText.money(it.expected, bn), Modifier.testTag("cash_expected")) }
        MoneyField(counted.value, { counted.value = it }, CashText.counted(), Modifier.testTag("cash_counted"))
        MoneyField(opening.value, { opening.value = it }, CashText.opening(), helper = CashText.openingHelp())
        OutlinedTextField(note.value, { note.value = it }, Modifier.fillMaxWidth(), label = { Text(CashText.note()) })
        // Once a result is saved, the button and error give way to the saved summary, so this form
        // offers no second save.
        val done = saved.value
        if (done != null) {
            Text(CashText.bookCounted(done.expected, done.counted), Modifier.testTag("cash_saved"))
            Text(CashText.diffLabel() + ": " + CashText.diff(done.diff))
        } else {
            ErrorText(err.value)
            // Parsed on each composition; a null result blocks the save and shows the
            // counted-amount message instead.
            val cv = CashMath.read(counted.value)
            Button({
                if (cv == null) err.value = CashText.countedNeeded()
                else co.launch {
                    // Set before the save starts, so the button shows progress and is disabled at
                    // once. Clearing it and filling saved or err is left to
                    // CashCountSaveCoroutine, which receives these states.
                    busy.value = true
                    // The lambda fixes kind, bizId and scope and forwards the other four values,
                    // sending a null counted amount as 0.0.
                    CashCountSaveCoroutine({ c, o, n, k -> CashCountApi.add(kind, bizId, scope, c ?: 0.0, o, n, k) },
                        cv, opKey, opening, note, context, saved, err, busy).run()
                }
            }, Modifier.fillMaxWidth().testTag("cash_save"), enabled = !busy.value) { ButtonContent(busy.value, CashText.save()) }
        }
    }
}

/** The counts saved on one day, newest first. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CashCountList(kind: String, bizId: String, day: String, label: String) {
    // Keyed on day, so picking another day starts from an empty list and no error rather than the
    // old day's rows.
    val items = remember(day) { mutableStateOf<List<CashCount>>(emptyList()) }
    val err = remember(day) { mutableStateOf<String?>(null) }
    // Any change to CashCountNav.changed reloads the list, as does a change of kind, bizId or day.
    LaunchedEffect(kind, bizId, day, CashCountNav.changed.intValue) {
        try {
            items.value = CashCountApi.list(kind, bizId, day)
            // A good load clears an earlier error; a failed one keeps the rows already shown.
            err.value = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err.value = e.userText()
        }
    }
    val scheme = MaterialTheme.colorScheme
    Text(label, style = MaterialTheme.typography.labelLarge)
    ErrorText(err.value)
    for (c in items.value) {
        // Each count builds a row lambda that runs inside its own FlowRow, so its parts wrap on
        // narrow screens.
        val row = CashCountListItemContent(c, scheme)
        FlowRow(Modifier.fillMaxWidth().testTag("cash_count_row")) { row(this) }
    }
}

/** Whether the cash count is offered for this kind of business (a remote flag). */
@Composable
fun rememberCashOn(kind: String): Boolean = invOn(Features.CASH_COUNT) && kind in CashCountApi.KINDS

/** The shift-end screen over everything; without [onLock] it offers no lock. */
@Composable
fun ShiftEndDialog(kind: String, bizId: String, onLock: (() -> Unit)?, onDismiss: () -> Unit) {
    // The body is rebuilt only when kind, bizId or onLock change.
    val body = remember(kind, bizId, onLock) { ShiftEndDialogContent(onDismiss, kind, bizId, onLock) }
    FullScreenDialog(onDismiss) { body() }
}

/** The shift's cash count, then lock the desk or see my receipts. */
@Composable
fun ShiftEndContent(kind: String, bizId: String, onLock: (() -> Unit)?, onMine: () -> Unit) {
    // Uses the shift scope, not the day scope from cashScopeOfDay.
    CashCountForm(kind, bizId, CashCountApi.SHIFT)
    OutlinedButton(onMine, Modifier.fillMaxWidth().testTag("shift_mine")) { Text(CashText.myDay()) }
    if (onLock != null) Button(onLock, Modifier.fillMaxWidth().testTag("shift_lock")) { Text(CashText.lock()) }
}

/** The cash part of a worker's day: end the shift with a count, and today's counts. */
@Composable
fun MyDayCashPart(kind: String, bizId: String) {
    // Both the remote flag and a supported kind are needed; otherwise nothing of this part is
    // drawn.
    if (!rememberCashOn(kind)) return
    var open by remember { mutableStateOf(false) }
    OutlinedButton({ open = true }, Modifier.fillMaxWidth().testTag("shift_end_open")) { Text(CashText.shiftButton()) }
    // The list is keyed by DayEndApi.dayKey(0) and shown under the today label.
    CashCountList(kind, bizId, DayEndApi.dayKey(0), CashText.today())
    // Passing null for onLock leaves the lock button out; dismissing only closes the dialog.
    if (open) ShiftEndDialog(kind, bizId, null) { open = false }
}
