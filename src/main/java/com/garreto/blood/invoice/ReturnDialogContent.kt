/*
 * Renders a return dialog as two overloaded composables that share state through the caller's maps
 * and holders. The first reads and edits that state: `qty` holds the chosen return quantity per
 * invoice line index, `noRestock` marks line indices whose stock should not be restored, and
 * `note` and `errorMsg` hold the free text and the last failure. The second reads the same state
 * when tapped and passes it to `InvoiceApi.returnLines` from a coroutine. While the call runs it
 * toggles `busy`, then either hands back the updated invoice or writes `errorMsg`, which the first
 * composable displays.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.Money
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.shop.print.ThermalText
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Body of the return dialog: one row per returnable invoice line with a qty stepper, a restock toggle for
 * pharmacy lines being returned, the credit preview, a free-text note and the error text.
 */
@Composable
internal fun ReturnDialogContent(
    invoice: Invoice,
    rows: List<Triple<Int, InvLine, Double>>,
    any: Boolean,
    credit: Double,
    qty: SnapshotStateMap<Int, Double>,
    noRestock: SnapshotStateMap<Int, Boolean>,
    note: androidx.compose.runtime.MutableState<String>,
    errorMsg: androidx.compose.runtime.MutableState<String?>,
) {
    Column(Modifier.testTag("return_dialog"), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The header shows the invoice number through `ThermalText.latin` and the invoice total
        // formatted for the current language.
        Text("${ThermalText.latin(invoice.no)} · ${InvoiceText.money(invoice.total, isBangla())}", style = MaterialTheme.typography.bodyMedium)
        if (rows.isNotEmpty()) {
            // Each triple is destructured as line index, line and remaining returnable quantity;
            // the index is the key into both `qty` and `noRestock`.
            rows.forEach { (li, line, remaining) ->
                Row(Modifier.fillMaxWidth().testTag("return_line"), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(line.name, style = MaterialTheme.typography.titleSmall, maxLines = 2)
                        Text(ReturnText.left(remaining), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    // A missing entry counts as zero, so untouched lines start at 0. The click
                    // lambdas below capture this composed value rather than re-reading the map.
                    val cur = qty[li] ?: 0.0
                    // Steps down by one and clamps at zero, so a fractional 0.5 goes to 0 rather
                    // than -0.5.
                    TextButton(onClick = { qty[li] = (cur - 1).coerceAtLeast(0.0) }, modifier = Modifier.heightIn(min = 48.dp), enabled = cur > 0.0) { Text("−") }
                    Text(InvoiceText.qty(cur, isBangla()), modifier = Modifier.testTag("return_qty"), style = MaterialTheme.typography.titleSmall)
                    // Steps up by one but never past `remaining`; with `cur` 2.5 and `remaining`
                    // 3, one tap gives 3 and disables the button.
                    TextButton(onClick = { qty[li] = (cur + 1).coerceAtMost(remaining) }, modifier = Modifier.heightIn(min = 48.dp).testTag("return_plus"), enabled = cur < remaining) { Text("+") }
                }
                // Restock toggle for a pharmacy line being returned; on by default (noRestock unset).
                if ((qty[li] ?: 0.0) > 0 && invoice.kind == "pharmacy") {
                    // Only an explicit `true` in `noRestock` turns restock off, so an absent key
                    // means restock. Toggling stores the inverse, so ticking the box stores
                    // `false`.
                    val restock = noRestock[li] != true
                    Row(
                        Modifier.fillMaxWidth().heightIn(min = 48.dp).toggleable(value = restock, role = Role.Checkbox) { noRestock[li] = !it }.testTag("return_restock"),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(checked = restock, onCheckedChange = null)
                        Text(" " + tr("Put back in stock", "স্টকে তুলুন"), style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
            // Hint shown only while some pharmacy line has a qty > 0 to return.
            if (invoice.kind == "pharmacy" && rows.any { (qty[it.first] ?: 0.0) > 0 }) {
                SmallNote(tr("If damaged, untick — it won't go into stock and counts as a write-off", "নষ্ট হলে টিক তুলে দিন — স্টকে উঠবে না, নষ্ট হিসেবে উঠবে"))
            }
            // Credit at or below 0.004 is treated as none, so a credit of 0.003 shows no preview
            // line.
            if (any && credit > 0.004) {
                // Passes the formatted credit and the formatted result of
                // `Money.minus(invoice.due, credit)` to `ReturnText.credit`.
                Text(ReturnText.credit(InvoiceText.money(credit, isBangla()), InvoiceText.money(Money.minus(invoice.due, credit), isBangla())), modifier = Modifier.testTag("return_credit"), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.primary)
            }
            // Input is cut to its first 120 characters, so pasting 150 characters keeps 120.
            OutlinedTextField(value = note.value, onValueChange = { note.value = it.take(120) }, label = { Text("") }, modifier = Modifier.fillMaxWidth())
        } else {
            // Shown when the invoice has no returnable lines; the save composable renders nothing
            // in that case.
            SmallNote(ReturnText.none())
        }
        // Shown in both branches, so a failed save stays visible even while the line list is
        // shown.
        ErrorText(errorMsg.value)
    }
}

/**
 * Save button of the return dialog: sends the ticked lines to the server,
 * hands the updated invoice to [onDone] or shows the error.
 */
@Composable
internal fun ReturnDialogContent(
    rows: List<Triple<*, *, *>>,
    any: Boolean,
    scope: CoroutineScope,
    inv: Invoice,
    onDone: (Invoice) -> Unit,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    qty: SnapshotStateMap<Int, Double>,
    noRestock: SnapshotStateMap<Int, Boolean>,
    note: MutableState<String>,
    money: Double,
    credit: Double,
) {
    // With no rows there is nothing to send, so no button is emitted.
    if (rows.isNotEmpty()) {
        // Disabled while a request is in flight, which blocks a second submission, and also when
        // `any` is false.
        val canSave = !busy.value && any
        TextButton(
            onClick = {
                scope.launch {
                    // `busy` is raised and the old error cleared before the call, so a stale
                    // message disappears as soon as a retry starts.
                    busy.value = true
                    errorMsg.value = null
                    // Cancellation propagates; a timeout is reported like any other failure.
                    val result = try {
                        // Sends every `qty` entry as a snapshot copy, plus only the indices whose
                        // `noRestock` value is `true`.
                        Result.success(
                            InvoiceApi.returnLines(
                                inv.id,
                                qty.toMap(),
                                note.value,
                                noRestock.filterValues { it }.keys,
                            )
                        )
                    } catch (e: Throwable) {
                        // `TimeoutCancellationException` extends `CancellationException`, so this
                        // check lets a timeout fall through to `Result.failure` while any other
                        // cancellation is rethrown.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        Result.failure(e)
                    }
                    result.onSuccess { onDone(it) }
                    result.onFailure { errorMsg.value = it.userText() }
                    // Reached after either outcome, so the button re-enables for a retry after a
                    // failure.
                    busy.value = false
                }
            },
            modifier = Modifier.testTag("return_save"),
            enabled = canSave,
        ) {
            // Credit only, no cash: the customer takes a voucher; otherwise name the cash given back.
            val label = if (money <= 0.004 && credit > 0.004) {
                // With money 0 and credit 150 this picks the voucher label; with money 100 the
                // label instead names the formatted 100 to give back.
                ReturnText.take()
            } else {
                ReturnText.give(InvoiceText.money(money, isBangla()))
            }
            // `ButtonContent` receives the live busy flag alongside the chosen label.
            ButtonContent(busy = busy.value, label = label)
        }
    }
}
