/*
 * Builds the prescription picker's lazy-list rows. RxPickDialogListContent wraps rxPickItems in a
 * LazyListScope lambda, passing each argument through and renaming currentUserId to userId. The
 * rows follow one check order: no user, failed load, still loading, then the filtered list. Each
 * card reports its prescription id through onPick.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp

@Composable
fun RxPickDialogListContent(
    currentUserId: Boolean, loaded: Boolean, items: MutableState<List<Rx>?>,
    query: MutableState<String>, loadFailed: MutableState<Boolean>,
    loadTick: MutableIntState, onDismiss: () -> kotlin.Unit, sent: Boolean?,
    cs: ColorScheme, busy: MutableState<Boolean>, manual: Boolean,
    onPick: (String) -> kotlin.Unit): LazyListScope.() -> kotlin.Unit = {
    rxPickItems(
        userId = currentUserId,
        loaded = loaded,
        items = items,
        query = query,
        loadFailed = loadFailed,
        loadTick = loadTick,
        onDismiss = onDismiss,
        sent = sent,
        cs = cs,
        busy = busy,
        manual = manual,
        onPick = onPick,
    )
}

/** The picker's rows: loading, a failed load with its retry, or the prescriptions that match the search. */
internal fun LazyListScope.rxPickItems(
    userId: Boolean, loaded: Boolean, items: MutableState<List<Rx>?>,
    query: MutableState<String>, loadFailed: MutableState<Boolean>,
    loadTick: MutableIntState, onDismiss: () -> Unit, sent: Boolean?,
    cs: ColorScheme, busy: MutableState<Boolean>, manual: Boolean,
    onPick: (String) -> Unit,
) {
    // Without a signed-in user there is nothing to list.
    if (!userId) {
        item { com.garreto.blood.core.ui.SmallNote(com.garreto.blood.core.tr("Log in to see your prescriptions", "প্রেসক্রিপশন দেখতে লগইন করুন")) }
        return
    }
    val list = items.value
    when {
        loadFailed.value -> item {
            // Retry clears the failure flag and increments loadTick, so anything reading that
            // counter sees a change.
            com.garreto.blood.core.ui.LoadFailedRow(null, onRetry = { loadFailed.value = false; loadTick.intValue++ })
        }
        // The loading box shows until loaded is true and items holds a list; an empty list counts
        // as loaded.
        !loaded || list == null -> item { com.garreto.blood.core.ui.LoadingBox() }
        else -> {
            val q = query.value.trim()
            // The query is trimmed and matched case-insensitively against doctor and patient
            // names. For example, " rah " becomes "rah" and matches a patient named "Rahim"; an
            // empty query keeps every prescription.
            val shown = list.filter { q.isEmpty() || it.doctorName.contains(q, true) || it.patientName.contains(q, true) }
            // When nothing matches, this note is added next to a zero-size items block, so only
            // the note shows.
            if (shown.isEmpty()) item { com.garreto.blood.core.ui.SmallNote(com.garreto.blood.core.tr("No prescription found", "কোনো প্রেসক্রিপশন পাওয়া যায়নি")) }
            // Rows are keyed by prescription id, so duplicate ids in one list would break the lazy
            // list's keys.
            items(shown.size, key = { shown[it].id }) { i ->
                val rx = shown[i]
                // Cards stop taking clicks while busy is true.
                androidx.compose.material3.Card(
                    onClick = { onPick(rx.id) },
                    enabled = !busy.value,
                    modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                    colors = androidx.compose.material3.CardDefaults.cardColors(containerColor = cs.surfaceContainerLow),
                ) {
                    androidx.compose.foundation.layout.Column(androidx.compose.ui.Modifier.padding(12.dp)) {
                        // A blank doctor name falls back to the bilingual word for doctor.
                        androidx.compose.material3.Text(rx.doctorName.ifBlank { com.garreto.blood.core.tr("Doctor", "ডাক্তার") })
                        androidx.compose.material3.Text(com.garreto.blood.core.Rules.formatDayDhaka(rx.createdAt), color = cs.onSurfaceVariant)
                    }
                }
            }
        }
    }
}
