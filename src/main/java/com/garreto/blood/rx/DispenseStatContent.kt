/*
 * Renders one medicine line of the dispense dialog, keeping no state of its own: every value it
 * reads or edits lives in the shared lists, maps and MutableStates passed in, keyed by stat.i.
 * Content first shows the name, dose, days and bought text, then either the acceptance quantity
 * and price fields or the given-quantity field. Below that come the full chip and the GivenRow
 * while the line is still open. Last comes either RxAvailRow, whose actions launch
 * dispenseAvailability in scope, or a local out-of-stock chip. Callbacks are wrapped in remember
 * keyed on stat, so they are rebuilt only when the stat changes.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import kotlinx.coroutines.launch

/**
 * Dispense controls for one medicine line of the dispense dialog: name,
 * dose and days, acceptance quantity/price fields, the given quantity, the
 * full-give chip, the given row and the availability actions.
 */
class DispenseStatContent(
    private val stat: MedStat,
    private val none: SnapshotStateList<Int>,
    private val accepting: Boolean,
    private val full: SnapshotStateList<Int>,
    private val given: SnapshotStateMap<Int, RxGiven>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val qty: SnapshotStateMap<Int, String>,
    private val cs: androidx.compose.material3.ColorScheme,
    private val aQty: SnapshotStateMap<Int, String>,
    private val aPrice: SnapshotStateMap<Int, String>,
    private val rx: androidx.compose.runtime.MutableState<com.garreto.blood.rx.PharmRx>,
    private val picking: androidx.compose.runtime.MutableState<com.garreto.blood.rx.MedStat?>,
    private val availBusy: androidx.compose.runtime.MutableState<Int?>,
    private val errorMsg: androidx.compose.runtime.MutableState<String?>,
) {
    /** Body for one Rx stat's dispense controls. */
    @androidx.compose.runtime.Composable
    fun androidx.compose.foundation.layout.ColumnScope.Content() {
            // Reading status from the shared rx state here means each change to rx recomposes this
            // line. A "cancelled" status hides the given field, the chip, the GivenRow and both
            // availability controls below, but not the acceptance fields.
            val status = rx.value.status
            // Out of stock per the shared availability, or per the local
            // mark when no availability is known.
            val unavailable = stat.avail?.let { it.avail == "none" } ?: none.contains(stat.i)
            androidx.compose.foundation.layout.Column(
                modifier = androidx.compose.ui.Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    androidx.compose.foundation.layout.Column(modifier = Modifier.weight(1f)) {
                        // Blank parts are dropped before joining, so a blank short form with name
                        // "Syrup X" shows "Syrup X" with no leading space.
                        Text(
                            listOf(RxText.formShort(stat.form), stat.name)
                                .filter { it.isNotBlank() }
                                .joinToString(" "),
                            fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
                            style = androidx.compose.material3.MaterialTheme.typography.bodyLarge,
                        )
                        // A course without a day count is shown as continuing.
                        val dayText = if (stat.days > 0) tr("${stat.days} days", "${num(stat.days)} দিন")
                        else tr("Continue", "চলবে")
                        Text(
                            com.garreto.blood.core.num(stat.dose) + " · " + dayText,
                            color = cs.onSurfaceVariant,
                            style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                        )
                        // The remaining count passes through toInt before display. When left is
                        // null the suffix is the empty string, so only boughtText is shown.
                        val left = stat.left?.let {
                            val count = it.toInt()
                            tr(" · $count left", " · বাকি ${num(count)}")
                        }.orEmpty()
                        // Shown in the primary colour once the line is done, otherwise in the
                        // muted variant colour.
                        Text(
                            stat.boughtText + left,
                            color = if (stat.done) cs.primary else cs.onSurfaceVariant,
                            style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                        )
                    }
                    // While accepting, quantity and unit price fields take the
                    // place of the normal dispense controls.
                    if (accepting && !stat.done && !unavailable) {
                        Column(
                            horizontalAlignment = Alignment.End,
                            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(4.dp),
                        ) {
                            // The typed value is stored in aQty under stat.i, keeping only digits
                            // and then the first four of them, so "12a34 5" becomes "1234". Keying
                            // remember on stat rebuilds the lambda when a different stat arrives,
                            // so it never writes under an old index.
                            OutlinedTextField(
                                value = aQty[stat.i] ?: "",
                                onValueChange = remember(stat) {
                                    { v: String -> aQty[stat.i] = v.filter { it.isDigit() }.take(4) }
                                },
                                label = { Text(tr("Qty", "পরিমাণ")) },
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                modifier = Modifier.width(96.dp).testTag("accept_qty_${stat.i}"),
                            )
                            // Digits and '.' are kept, then cut to eight characters, so "12.50abc"
                            // becomes "12.50" and "123456789" becomes "12345678".
                            OutlinedTextField(
                                value = aPrice[stat.i] ?: "",
                                onValueChange = remember(stat) {
                                    { v: String -> aPrice[stat.i] = v.filter { it.isDigit() || it == '.' }.take(8) }
                                },
                                label = { Text(tr("Price", "দাম")) },
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                                modifier = Modifier.width(96.dp).testTag("accept_price_${stat.i}"),
                            )
                        }
                    }
                    // This is the exact complement of the acceptance branch on the accepting flag,
                    // so the two field sets are never shown together. Unlike the acceptance
                    // fields, it is also hidden for a cancelled status.
                    if (!stat.done && status != "cancelled" && !unavailable && !accepting) {
                        // The quantity is filtered like aQty, to digits and at most four
                        // characters, and stored in qty under stat.i. The local unavailable chip
                        // and dispenseAvailability both receive this same map.
                        OutlinedTextField(
                            value = qty[stat.i] ?: "",
                            onValueChange = remember(stat) {
                                { value: String ->
                                    qty[stat.i] = value.filter { it.isDigit() }.take(4)
                                }
                            },
                            singleLine = true,
                            label = { Text(tr("Given", "দেওয়া")) },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            modifier = Modifier.width(96.dp),
                        )
                    }
                }
                // This uses the same gate as the given field above, so the chip and the GivenRow
                // appear and disappear together with it.
                if (!stat.done && status != "cancelled" && !unavailable && !accepting) {
                    // Countless forms get a chip that toggles giving the line in full.
                    if (stat.countless) {
                        val setFull = full.contains(stat.i)
                        androidx.compose.material3.FilterChip(
                            selected = setFull,
                            onClick = remember(stat) {
                                {
                                    // The click checks membership in full at click time rather
                                    // than using setFull. The lambda is remembered per stat, so a
                                    // captured setFull would keep its value from the first
                                    // composition and the toggle would stop flipping.
                                    if (full.contains(stat.i)) {
                                        full.remove(stat.i)
                                    } else {
                                        full.add(stat.i)
                                    }
                                }
                            },
                            label = {
                                Text(tr("Full", "ফুল"))
                            },
                            modifier = Modifier.testTag("give_full_${stat.i}"),
                        )
                    }
                    // GivenRow gets the current given entry, which may be null, and two callbacks.
                    // The first puts this stat into picking. The second removes this stat's entry
                    // from given.
                    GivenRow(stat, given[stat.i],
                        remember(stat) { { picking.value = stat } },
                        remember(stat) { { given.remove(stat.i) } })
                }
                // Availability actions are not gated on [unavailable], so an
                // item marked out of stock can still be acted on.
                val atStore = stat.avail
                // Copying stat.avail into a local val lets the null check smart-cast it, so
                // RxAvailRow receives a non-null value.
                if (!stat.done && status != "cancelled" && atStore != null) {
                    // The busy flag is true only while availBusy holds this stat's index, so one
                    // busy line does not mark the others as busy. The action is launched in scope,
                    // keeping the work out of composition, and the lambda is remembered on both
                    // scope and stat.
                    RxAvailRow(
                        atStore,
                        availBusy.value == stat.i,
                        remember(scope, stat) {
                            { action: String? ->
                                scope.launch {
                                    // The nullable action string comes straight from RxAvailRow.
                                    // The busy, error, rx and qty states are passed along, so any
                                    // changes land in the same shared state this composable reads.
                                    dispenseAvailability(stat, availBusy, errorMsg, action, rx, qty)
                                }
                            }
                        },
                    )
                } else if (!stat.done && status != "cancelled") {
                    // Without shared availability: a local out-of-stock mark;
                    // marking it also clears the entered quantity.
                    androidx.compose.material3.FilterChip(
                        selected = none.contains(stat.i),
                        onClick = remember(stat) {
                            {
                                // Removing the mark does not bring back the quantity that was
                                // cleared when the mark was set; the field comes back empty.
                                if (none.contains(stat.i)) {
                                    none.remove(stat.i)
                                } else {
                                    none.add(stat.i)
                                    qty.remove(stat.i)
                                }
                            }
                        },
                        label = { Text(tr("Unavailable", "নেই")) },
                    )
                }
            }
    }
}
