/*
 * Provides Compose pieces for provider staff: on/off switches for lab home sampling and pharmacy
 * delivery, a blood stock editor, and work queue segment tabs. The two switch parts hold a
 * SwitchState from rememberSwitch and change it only through toggle. Toggle flips the value at
 * once, runs the server call in the composition's coroutine scope, and on failure restores the old
 * value, then either hides the row or shows an error. StockEditor keeps edited levels, typed
 * counts and skipped groups in state reset by bank id, update time and counts, and compares them
 * with the saved stock on every recomposition; send then chooses between saving, setting levels
 * and refreshing.
 */
package com.garreto.blood.work

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.blood.BankCounts
import com.garreto.blood.blood.BloodBank
import com.garreto.blood.blood.BloodBanks
import com.garreto.blood.blood.CountText
import com.garreto.blood.core.Features
import com.garreto.blood.core.num
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.PillTab
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.listings.Listing
import com.garreto.blood.listings.ListingExtras
import com.garreto.blood.listings.ListingText
import com.garreto.blood.listings.labHome
import com.garreto.blood.pharmacy.Pharmacy
import com.garreto.blood.rx.Lab

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Shows the home sampling switch, the fee note and a link to prices, and calls onChanged only
 * after the server accepts a change.
 */
@Composable
fun LabHomePart(l: Lab, onPrices: () -> Unit, onChanged: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Keyed on the lab, so a different Lab value recreates the state from labHome; while the key
    // is equal, later changes to labHome(l) do not reach the switch.
    val sw = rememberSwitch(l, labHome(l))
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).testTag("lab_home_part"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // An unknown switch on the server hides the row instead of showing an error.
        if (!sw.hidden) {
            // The switch moves as soon as it is tapped; if ProviderSwitches.labHome fails, toggle
            // puts it back.
            QuickSwitch(
                title = ProviderText.homeSample(),
                subtitle = if (sw.value) ProviderText.homeOn() else ProviderText.homeOff(),
                checked = sw.value,
                onChange = { on -> sw.toggle(scope, on, { ProviderSwitches.labHome(on) }, onChanged) },
                busy = sw.busy,
                tag = "sw_home",
            )
        }
        // Shows the message toggle stores after a failed call; toggle clears it again when the
        // next call starts.
        ErrorText(sw.error)
        Text(
            ProviderText.homeFeeNote(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        TextButton(
            onClick = onPrices,
            modifier = Modifier.heightIn(min = 48.dp).testTag("lab_home_prices"),
        ) {
            Text(ProviderText.homePrices())
        }
    }
}

/**
 * Works like LabHomePart but drives ProviderSwitches.pharmacyDelivery and shows the pharmacy's
 * delivery note while delivery is on.
 */
@Composable
fun PharmacyDeliveryPart(p: Pharmacy, onChanged: () -> Unit) {
    val scope = rememberCoroutineScope()
    // extras.delivery wins when it is set; only a null there falls back to p.delivery, so extras
    // false with delivery true starts the switch off.
    val sw = rememberSwitch(p, p.extras.delivery ?: p.delivery)
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).testTag("pharm_delivery_part"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (!sw.hidden) {
            QuickSwitch(
                title = ProviderText.delivery(),
                subtitle = if (sw.value) ProviderText.deliveryOn() else ProviderText.deliveryOff(),
                checked = sw.value,
                onChange = { on -> sw.toggle(scope, on, { ProviderSwitches.pharmacyDelivery(on) }, onChanged) },
                busy = sw.busy,
                tag = "sw_delivery",
            )
        }
        ErrorText(sw.error)
        // Follows the switch's current value, so the note appears as soon as the switch is flipped
        // on, before the server answers, and goes again if the call fails.
        if (sw.value && p.deliveryNote.isNotBlank()) {
            Text(
                p.deliveryNote,
                Modifier.testTag("pharm_delivery_note"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * A full-width card with a title, an optional subtitle and a Switch; while busy it shows a small
 * spinner and the Switch does not respond.
 */
@Composable
fun QuickSwitch(
    title: String,
    subtitle: String?,
    checked: Boolean,
    onChange: (Boolean) -> Unit,
    busy: Boolean = false,
    tag: String? = null,
    enabled: Boolean = true,
    outlined: Boolean = false,
    accent: Color? = null,
) {
    val scheme = MaterialTheme.colorScheme
    // Outlined cards use the lowest container colour with a thin border; the others use the higher
    // container colour with no border.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = if (outlined) scheme.surfaceContainerLowest else scheme.surfaceContainerHigh,
        border = if (outlined) BorderStroke(1.dp, scheme.surfaceVariant) else null,
    ) {
        Row(
            Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                if (subtitle != null) {
                    // The accent colour applies only while the switch is on; off, or with no
                    // accent, the subtitle uses the muted colour.
                    Text(
                        subtitle,
                        color = if (accent != null && checked) accent else scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            if (busy) {
                CircularProgressIndicator(Modifier.padding(end = 8.dp).size(18.dp), strokeWidth = 2.dp)
            }
            // Being disabled while busy stops a second tap from starting another request before
            // the first one ends.
            Switch(
                checked = checked,
                onCheckedChange = onChange,
                enabled = enabled && !busy,
                modifier = if (tag != null) Modifier.testTag(tag) else Modifier,
            )
        }
    }
}

/** The entries that hold a value; a missing and a null value read the same. */
private fun <T : Any> Map<String, T?>.known(): Map<String, T> = mapNotNull { (k, v) -> v?.let { k to it } }.toMap()

/**
 * Lets staff set a level for each blood group and, where counts are enabled, type a unit count
 * that decides that level; Save sends only what differs from the saved stock.
 */
@Composable
fun StockEditor(b: BloodBank, onSaved: (ListingExtras) -> Unit) {
    val scope = rememberCoroutineScope()
    val scheme = MaterialTheme.colorScheme
    // Per-group counts are typed only where the feature is on and the bank is not an org.
    val counted = Features.on("bank_counts") && b.kind != "org"
    val counts = b.extras.counts
    // These three states reset whenever the bank, its stock update time or its counts change, so a
    // successful save that brings new extras through onSaved rebuilds the editor from saved
    // values.
    var levels by remember(b.id, b.extras.stockUpdatedAt, counts) {
        mutableStateOf<Map<String, String?>>(b.extras.stock)
    }
    var countText by remember(b.id, b.extras.stockUpdatedAt, counts) {
        // Each group starts with its saved count written by num, or an empty field when there is
        // no count.
        mutableStateOf(ListingExtras.GROUPS.associateWith { g -> counts?.get(g)?.let { num(it) } ?: "" })
    }
    // Groups whose level was picked from a chip after the count field was cleared; typing a count
    // removes the group again. The set is passed to BankCounts.delta.
    var skipped by remember(b.id, b.extras.stockUpdatedAt, counts) { mutableStateOf(emptySet<String>()) }
    // Not keyed, so busy and error carry over when the bank changes.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Null means a typed count could not be read.
    val split =
        if (counted) BankCounts.delta(levels.known(), countText, skipped, b.extras.stock, counts?.known())
        else Pair(Listing.stockDelta(levels, b.extras.stock), emptyMap<String, Int>())
    // A count that cannot be read still counts as a change, so Save stays visible and send can
    // report it.
    val dirty = split == null || split.first.isNotEmpty() || split.second.isNotEmpty()
    // True only when the stock has never been saved: no update time and no stored levels. Then no
    // refresh button is shown.
    val neverSet = b.extras.stockUpdatedAt <= 0L && b.extras.stock.isEmpty()

    // Uses the split from the current recomposition, so it sends what was on screen when it was
    // called.
    fun send() {
        // Ignores further taps or keyboard Done while a request is running.
        if (busy) return
        // Reports the bad count and sends nothing.
        if (split == null) {
            error = CountText.badCount()
            return
        }
        busy = true
        error = null
        scope.launch {
            val result =
                try {
                    Result.success(
                        when {
                            // Changed counts go to BankCounts.save with the level changes; level
                            // changes alone go to setStock with cleared groups removed, for
                            // example {A+ to low, B+ to null} becomes {A+ to low}; with no changes
                            // the saved stock is refreshed as still correct.
                            split.second.isNotEmpty() -> BankCounts.save(b.id, split.first, split.second)
                            split.first.isNotEmpty() -> BloodBanks.setStock(b.id, split.first.known())
                            else -> BloodBanks.refreshStock(b.id)
                        }
                    )
                } catch (e: Throwable) {
                    // Normal coroutine cancellation is passed on so the scope can stop. A timeout
                    // is also a cancellation, but it becomes a failure the user sees.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    Result.failure(e)
                }
            // onSaved runs only when the call returns extras; a null result leaves the caller as
            // it was.
            result.onSuccess { it?.let(onSaved) }
            result.exceptionOrNull()?.let { e ->
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                // The failure becomes a readable message under the fields.
                error = userText(e)
            }
            // Runs after both success and failure, so the controls come back either way.
            busy = false
        }
    }

    Column(Modifier.fillMaxWidth().testTag("stock_editor"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(ListingText.bloodStock(), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        // Shows a note built from the update time and the stale flag; nothing is shown when
        // stockNote returns null.
        val note = Listing.stockNote(b.extras.stockUpdatedAt, b.extras.stockStale())
        if (note != null) {
            Text(note, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // The note naming who last updated the stock needs both a name and a real update time.
        if (b.extras.stockByName.isNotBlank() && b.extras.stockUpdatedAt > 0L) {
            Text(
                StaffWords.stockBy(b.extras.stockByName, Listing.stockAgo(b.extras.stockUpdatedAt)),
                Modifier.testTag("stock_by"),
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // One row per group in GROUPS order: the group name, a chip for each stock state and, in
        // count mode, a count field.
        for (g in ListingExtras.GROUPS) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(g, Modifier.width(40.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                FlowRow(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    for (level in ListingExtras.STOCK_STATES) {
                        // Picking a chip sets that group's level. In count mode it also clears the
                        // typed count and marks the group skipped, so the count cannot overrule
                        // the level.
                        FilterChip(
                            selected = levels[g] == level,
                            onClick = {
                                levels = levels + (g to level)
                                if (counted) {
                                    countText = countText + (g to "")
                                    skipped = skipped + g
                                }
                            },
                            label = { Text(ListingText.stock(level)) },
                            enabled = !busy,
                            modifier = Modifier.testTag("stock_${g}_$level"),
                        )
                    }
                }
                // Each edit cleans the text, un-skips the group, clears the error and sets the
                // level from the parsed number.
                if (counted) {
                    val label = CountText.fieldLabel(g)
                    OutlinedTextField(
                        value = countText[g] ?: "",
                        onValueChange = { v ->
                            val clean = BankCounts.clean(v)
                            countText = countText + (g to clean)
                            skipped = skipped - g
                            error = null
                            val n = BankCounts.parse(clean)
                            val before = levels
                            // A typed count decides the level; a negative count keeps the current one.
                            val level =
                                when {
                                    // A count that does not parse clears the group's level.
                                    n == null -> null
                                    // Otherwise the level comes from the group's low mark, or 3
                                    // when no mark is set. For example, typing 2 with no mark
                                    // gives levelOf(2, 3).
                                    n < 0 -> levels[g]
                                    else -> BankCounts.levelOf(n, b.extras.lowMarks[g] ?: 3)
                                }
                            levels = before + (g to level)
                        },
                        modifier =
                            Modifier.padding(start = 6.dp)
                                .width(84.dp)
                                .semantics { contentDescription = label }
                                .testTag("stock_count_$g"),
                        enabled = !busy,
                        placeholder = { Text("0") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = { if (dirty) send() }),
                        singleLine = true,
                    )
                }
            }
        }
        // Explains the count fields and appears only when they do.
        if (counted) {
            Text(
                CountText.note(),
                Modifier.testTag("stock_count_note"),
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        ErrorText(error)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Save when anything differs, a refresh button when nothing differs and stock has been
            // saved before, and no button when nothing has ever been saved.
            if (dirty) {
                Button(onClick = { send() }, modifier = Modifier.testTag("stock_save"), enabled = !busy) {
                    ButtonContent(busy, ProviderText.saveStock(), R.drawable.ic_done)
                }
            } else if (!neverSet) {
                // Nothing changed: confirm the saved stock is still right.
                OutlinedButton(onClick = { send() }, modifier = Modifier.testTag("stock_refresh"), enabled = !busy) {
                    ButtonContent(busy, ProviderText.stockAllGood(), R.drawable.ic_sync)
                }
            }
        }
    }
}

/**
 * Shows one pill tab per work segment and reports the key of the tapped tab, not its index.
 */
@Composable
fun WorkSegTabs(
    selected: String,
    counts: Map<String, Int>,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
    findsCount: Int? = null,
    useLab: Boolean = false,
) {
    // Lab mode uses the lab keys and never shows finds; otherwise finds is added as the last tab
    // only when a finds count is given.
    val k =
        when {
            useLab -> WorkQueue.LAB
            findsCount != null -> WorkQueue.SEGS + "finds"
            else -> WorkQueue.SEGS
        }
    // A key that is not in the list selects the first tab instead of none.
    val i = k.indexOf(selected).coerceAtLeast(0)
    Column(modifier.testTag("work_segs")) {
        FixedTabs(
            selected = i,
            tabs =
                k.map { key ->
                    when {
                        // With useLab false, this branch can only be reached when findsCount is
                        // set, so the 0 fallback does not show in practice.
                        key == "finds" -> PillTab(label = ProviderText.segFinds(), count = findsCount ?: 0)
                        // Lab tabs show counts only for new and active; all other lab tabs show 0.
                        useLab ->
                            PillTab(
                                label = WorkSegs.labLabel(key),
                                count = if (key == "new" || key == "active") counts[key] ?: 0 else 0,
                            )
                        else ->
                            PillTab(
                                label = WorkQueue.label(key),
                                count = if (key != "done") counts[key] ?: 0 else 0,
                            )
                    }
                },
            onSelect = { onSelect(k[it]) },
            secondary = true,
        )
    }
}

/**
 * The state lives as long as the key stays equal; a new key starts again from initial, dropping
 * any pending value, error or hidden flag.
 */
@Composable
fun <T> rememberSwitch(key: Any?, initial: T): SwitchState<T> = remember(key) { SwitchState(initial) }

/**
 * Flip first, ask second. If the call fails the switch goes back to its previous value;
 * a switch the server does not know is hidden instead of showing an error.
 */
fun <T> SwitchState<T>.toggle(
    scope: CoroutineScope,
    next: T,
    block: suspend () -> Unit,
    onDone: () -> Unit = {},
) {
    // Taps during a pending call are dropped, so prev always holds the last value the server
    // confirmed.
    if (busy) return
    // Saved before the flip so a failed call can restore it.
    val prev = value
    value = next
    busy = true
    error = null
    // Runs block in the caller's scope, so leaving the composition cancels the call.
    scope.launch {
        val result =
            try {
                block()
                Result.success(Unit)
            } catch (e: Throwable) {
                // Ordinary cancellation is rethrown so the scope stops as expected; a timeout is
                // kept as a failure and reverts the switch.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
        // The callback runs only after block returns without an exception.
        result.onSuccess { onDone() }
        result.exceptionOrNull()?.let { e ->
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            value = prev
            // An unknown switch hides the row and leaves the error empty, since it was cleared
            // when the call started; any other failure shows its message.
            if (ProviderSwitches.unknown(e)) hidden = true else error = userText(e)
        }
        // Runs after success and failure alike, so the switch can be used again.
        busy = false
    }
}
