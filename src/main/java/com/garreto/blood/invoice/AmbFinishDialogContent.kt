/*
 * Renders the body of the dialog a driver uses to finish an ambulance trip: trip details, an
 * editable fare, editable extra charges, a running total, the payment choice and an optional
 * Finish button. Editable values live in MutableState holders passed in by the caller. This
 * composable only reads and replaces those holders. Derived inputs such as the parsed fare, the
 * over-limit flag, its limit and the fee list `ex` arrive as plain parameters, so the caller must
 * recompute them from the same state for the warnings and total to stay in step with what the user
 * typed.
 */
package com.garreto.blood.invoice

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.ambulance.AmbDriverReq
import com.garreto.blood.ambulance.taka
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.CheckRow
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.SmallNote
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Touches no state of its own. Each edit is written back into one of the caller's MutableState
 * holders, and the caller's recomposition supplies fresh derived parameters.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AmbFinishDialogContent(
    r: AmbDriverReq, chart: Int?, f: Double?, over: Boolean, limit: Int?, ex: List<InvFee>,
    payOn: Boolean, driver: Boolean, running: Boolean, anyBusy: Boolean, scope: CoroutineScope,
    context: Context, onDone: () -> Unit,
    fare: MutableState<String>,
    extras: MutableState<List<Pair<String, String>>>,
    payLater: MutableState<Boolean>,
    method: MutableState<String>,
    errorMsg: MutableState<String?>,
    plainBusy: MutableState<Boolean>
) {
    // Items are stacked left-aligned with a fixed 10 dp gap, so each conditional item below simply
    // disappears without leaving an empty gap.
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
            // The patient and destination rows are skipped when the text is blank, rather than
            // showing an icon with nothing beside it.
            if (r.patientName.isNotBlank()) IconLine(R.drawable.ic_person_outline, r.patientName)
            if (r.destLabel.isNotBlank()) IconLine(R.drawable.ic_local_hospital, tr("To ", "\u0997\u09a8\u09cd\u09a4\u09ac\u09cd\u09af: ") + r.destLabel)
            // The highlighted agreed-fare card appears only when the request carries an agreed
            // fare.
            r.agreedFare?.let { agreed ->
                Card(Modifier.testTag("amb_finish_agreed"), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)) {
                    Text(tr("agreed ", "\u09a0\u09bf\u0995 \u09b9\u09af\u09bc\u09c7\u099b\u09bf\u09b2 ") + taka(agreed))
                }
            }
            // `chartNote` is never null, because a missing chart value falls back to a "not in
            // chart" message. So the summary line below always has at least one part.
            val chartNote = chart?.let { tr("Fare chart: ", "\u09ad\u09be\u09a1\u09bc\u09be\u09b0 \u099a\u09be\u09b0\u09cd\u099f: ") + taka(it) }
                ?: tr("Not in your fare chart", "\u0986\u09aa\u09a8\u09be\u09b0 \u09ad\u09be\u09a1\u09bc\u09be\u09b0 \u099a\u09be\u09b0\u09cd\u099f\u09c7 \u09a8\u09c7\u0987")
            val agreedNote = r.agreedFare?.let { tr("agreed ", "\u09a0\u09bf\u0995 \u09b9\u09af\u09bc\u09c7\u099b\u09bf\u09b2 ") + taka(it) }
            // Null parts are dropped before joining with a middle dot. For example, chart 800, no
            // agreed fare and a night trip give two parts: the chart text and the night text.
            SmallNote(listOfNotNull(chartNote, agreedNote, if (r.night) tr("night", "\u09b0\u09be\u09a4") else null).joinToString(" \u00b7 "))
            // The fare field is marked as an error only when something has been typed and the
            // parsed value `f` is null or not above zero. An empty field is not flagged, but "0"
            // or unparseable text is.
            MoneyField(fare.value, { fare.value = it }, tr("Fare (\u09f3)", "\u09ad\u09be\u09a1\u09bc\u09be (\u09f3)"), Modifier.testTag("amb_finish_fare"), fare.value.isNotBlank() && (f == null || f <= 0.0))
            // The warning text depends on which limit applies. If an agreed fare exists, the
            // message compares against it; otherwise it compares against the fare chart. Either
            // way it shows `limit`.
            if (over) {
                Text(
                    if (r.agreedFare != null) tr(
                        "Fare + extras are more than the agreed fare (${taka(limit)}). It is marked on the receipt and the patient sees it.",
                        "\u09ad\u09be\u09a1\u09bc\u09be + \u0985\u09a4\u09bf\u09b0\u09bf\u0995\u09cd\u09a4 \u09a0\u09bf\u0995 \u09b9\u0993\u09af\u09bc\u09be \u09ad\u09be\u09a1\u09bc\u09be\u09b0 (${taka(limit)}) \u099a\u09c7\u09af\u09bc\u09c7 \u09ac\u09c7\u09b6\u09bf\u0964 \u09b0\u09b8\u09bf\u09a6\u09c7 \u099a\u09bf\u09b9\u09cd\u09a8 \u09a5\u09be\u0995\u09ac\u09c7, \u09b0\u09cb\u0997\u09c0 \u09a6\u09c7\u0996\u09ac\u09c7\u09a8\u0964"
                    )
                    else tr(
                        "Fare + extras are more than your fare chart (${taka(limit)}). It is marked on the receipt and the patient sees it.",
                        "\u09ad\u09be\u09a1\u09bc\u09be + \u0985\u09a4\u09bf\u09b0\u09bf\u0995\u09cd\u09a4 \u0986\u09aa\u09a8\u09be\u09b0 \u09ad\u09be\u09a1\u09bc\u09be\u09b0 \u099a\u09be\u09b0\u09cd\u099f\u09c7\u09b0 (${taka(limit)}) \u099a\u09c7\u09af\u09bc\u09c7 \u09ac\u09c7\u09b6\u09bf\u0964 \u09b0\u09b8\u09bf\u09a6\u09c7 \u099a\u09bf\u09b9\u09cd\u09a8 \u09a5\u09be\u0995\u09ac\u09c7, \u09b0\u09cb\u0997\u09c0 \u09a6\u09c7\u0996\u09ac\u09c7\u09a8\u0964"
                    ),
                    Modifier.testTag("amb_finish_over"),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Text(tr("Extras (from your fare chart)", "\u0985\u09a4\u09bf\u09b0\u09bf\u0995\u09cd\u09a4 (\u0986\u09aa\u09a8\u09be\u09b0 \u09ad\u09be\u09a1\u09bc\u09be\u09b0 \u099a\u09be\u09b0\u09cd\u099f \u09a5\u09c7\u0995\u09c7)"), style = MaterialTheme.typography.labelLarge)
            extras.value.forEachIndexed { i, kv ->
                val (kind, amt) = kv
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(InvoiceKinds.feeLabel(kind), Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                    // Each edit copies the list, replaces the pair at index `i` keeping its kind,
                    // and cuts the input to 7 characters. Assigning a new list, rather than
                    // mutating the old one in place, is what makes the state change and triggers
                    // recomposition.
                    OutlinedTextField(value = amt, onValueChange = { v -> val mutable = extras.value.toMutableList(); mutable[i] = kind to v.take(7); extras.value = mutable }, modifier = Modifier.width(110.dp), label = { Text("\u09f3") }, isError = amt.isNotBlank() && badExtra(kind, amt), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true)
                    // Removal is done by the index captured when this row was composed, again
                    // through a fresh copied list.
                    IconButton(onClick = { val mutable = extras.value.toMutableList(); mutable.removeAt(i); extras.value = mutable }) { Icon(Icons.Default.Close, null) }
                }
            }
            // This note is shown as long as at least one extra of kind "other" is in the list,
            // whatever its amount.
            if (extras.value.any { it.first == "other" }) SmallNote(tr("\"Other\" is at most \u09f3500 and is shown to the patient separately.", "\"\u0985\u09a8\u09cd\u09af\u09be\u09a8\u09cd\u09af\" \u09b8\u09b0\u09cd\u09ac\u09cb\u099a\u09cd\u099a \u09f3\u09eb\u09e6\u09e6, \u09b0\u09cb\u0997\u09c0 \u0986\u09b2\u09be\u09a6\u09be \u0995\u09b0\u09c7 \u09a6\u09c7\u0996\u09ac\u09c7\u09a8\u0964"))
            // Only kinds not yet in the list are offered as chips, so the chips never add the same
            // kind twice.
            val addable = InvoiceKinds.AMB_EXTRAS.filter { kind -> extras.value.none { it.first == kind } }
            if (addable.isNotEmpty()) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // A tapped chip appends its kind with an empty amount. The row's field then
                    // starts blank and is not flagged until something is typed.
                    addable.forEach { kind -> AssistChip(onClick = { extras.value = extras.value + (kind to "") }, label = { Text(InvoiceKinds.feeLabel(kind)) }) }
                }
            }
            // The total is built from the parsed values, not from the raw text. A non-positive or
            // missing fare counts as zero. For example, fare 1200 plus fees of 200 and 100 gives
            // 1500, while fare -5 with the same fees gives 300.
            val total = (f?.takeIf { it > 0 } ?: 0.0) + ex.sumOf { it.amount }
            Text(tr("Total: ", "\u09ae\u09cb\u099f: ") + InvoiceText.money(total, isBangla()), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(tr("How was it paid?", "\u0995\u09c0\u09ad\u09be\u09ac\u09c7 \u09aa\u09c7\u09b2\u09c7\u09a8?"), style = MaterialTheme.typography.labelLarge)
            // The method chips are hidden while pay-later is checked. `method` keeps its last
            // value either way.
            if (!payLater.value) PayMethodChips(method.value, { method.value = it })
            // The pay-later checkbox and its note appear only when `payOn` is true. The note text
            // depends on the `driver` flag.
            if (payOn) {
                CheckRow(payLater.value, tr("Patient will pay later by bKash/Nagad", "\u09b0\u09cb\u0997\u09c0 \u09aa\u09b0\u09c7 \u09ac\u09bf\u0995\u09be\u09b6/\u09a8\u0997\u09a6 (\u09ae\u09cb\u09ac\u09be\u0987\u09b2)-\u098f \u09a6\u09c7\u09ac\u09c7\u09a8"), "amb_pay_later", labelStyle = MaterialTheme.typography.bodyMedium) { payLater.value = it }
                if (payLater.value) SmallNote(ambPayLaterNote(driver))
            }
            ErrorText(errorMsg.value)
            // The Finish button is shown only while `running` and is disabled whenever `anyBusy`.
            // The tap launches a coroutine in the caller's scope. That coroutine builds a handler
            // from the context, the busy and error states, the request and `onDone`, then invokes
            // that handler with the coroutine's own scope.
            if (running) androidx.compose.material3.OutlinedButton(onClick = { scope.launch { InvoiceFormsKtAmbFinishDialog312111(context, plainBusy, errorMsg, r, onDone)(this) } }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("amb_finish_plain"), enabled = !anyBusy) {
                Text(tr("Finish", "শেষ"))
            }
        }
}
