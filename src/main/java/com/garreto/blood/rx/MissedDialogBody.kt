/*
 * Renders the missed-medicines list as one scrolling column: a header with an explanatory note and
 * the current error, an empty-state row only while the list is empty, then one card per entry. The
 * list, scope and error state come from the caller. Because the list is a snapshot state list,
 * adding or removing entries recomposes the column.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

/** LazyColumn body: header, an empty-state message when nothing is listed, then one card per missed item. */
@Composable
internal fun MissedDialogBody(
    padding: PaddingValues,
    list: SnapshotStateList<Missed>,
    scope: CoroutineScope,
    errorMsg: MutableState<String?>,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The header is always the first item, so the error text stays visible whether or not
        // there are entries.
        item { MissedHeader(errorMsg) }
        // With zero entries the column holds just the header and this message.
        if (list.isEmpty()) item { MissedEmptyMessage() }
        // Keying by k keeps each card's state attached to its entry when others are removed, and k
        // must be unique within the list because LazyColumn rejects duplicate keys.
        items(list, key = { it.k }) { m ->
            Card(
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
                ),
            ) {
                // Each card gets the whole list and error state, not only its own entry.
                MissedCardContent(scope, m, list, errorMsg)
            }
        }
    }
}

/** What the list is, and the last error. */
@Composable
private fun MissedHeader(errorMsg: MutableState<String?>) {
    androidx.compose.foundation.layout.Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        com.garreto.blood.core.ui.SmallNote(com.garreto.blood.core.tr(
            "Medicines patients asked for that you didn't have. Clear one once it is in stock.",
            "রোগীরা চেয়েছেন কিন্তু আপনার কাছে ছিল না এমন ওষুধ। স্টকে এলে মুছে দিন।"))
        com.garreto.blood.core.ui.ErrorText(errorMsg.value)
    }
}

@Composable
private fun MissedEmptyMessage() {
    com.garreto.blood.core.ui.EmptyState(com.garreto.blood.R.drawable.ic_check_circle,
        com.garreto.blood.core.tr("Nothing missed", "চেয়েও পাননি এমন কিছু নেই"))
}
