/*
 * Renders one missed-medicine entry and lets the shop clear it after restocking. Tapping the
 * action launches work in the given scope: missedClear for the entry's k, then stockSet for its
 * name. The entry leaves the shared list only when both calls return. Any other failure puts its
 * user text into the shared error state, while cancellation is rethrown.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// Row of a missed-medicine card: name, how often and when, and a button that clears it once restocked.
@Composable
internal fun ColumnScope.MissedCardContent(
    scope: CoroutineScope,
    it: Missed,
    list: SnapshotStateList<Missed>,
    errorMsg: MutableState<String?>,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all the width the action leaves, which keeps the button
        // at the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = it.name,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
            )
            // Count and last date share one line, for example a count of 3 gives "3 times · last "
            // followed by the formatted lastAt; the other branch passes the count through num.
            Text(
                text = tr("${it.count} times · last ", "${num(it.count)} বার · শেষ ") +
                    Rules.formatDate(it.lastAt),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        SmallAction(
            tr("Got it in stock", "এনেছি"),
            R.drawable.ic_check_circle,
            onClick = {
            scope.launch {
                // Both calls sit in one runCatching, so if missedClear throws, stockSet never runs
                // and the entry stays listed; in onSuccess, it still names the Missed entry, since
                // the lambda ignores its own argument.
                runCatching {
                    RxNet.missedClear(it.k)
                    // Sends this medicine's name as the only element of the first list, with an
                    // empty second list.
                    RxNet.stockSet(listOf(it.name), emptyList())
                }
                    // cancellation propagates; a timeout counts as an ordinary failure
                    .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
                    .onSuccess { _ -> list.remove(it) }
                    .onFailure { errorMsg.value = it.userText() }
            }
        })
    }
}
