/*
 * Renders the hub feed body inside a caller's column by choosing one of four states from the
 * current page and error: a retryable failure row, a loading skeleton, an empty view, or the item
 * list with day headings and an optional "earlier" button. The list shares mutable state with its
 * owner: it reads and writes the open thread, the busy key, the page and the load flags. It passes
 * them to `openThread`, `openCall` and `loadMore`, so row taps and paging change what the next
 * composition draws.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.OutlinedButton

/** The list body: error/skeleton/empty, grouped rows, and "earlier". */
internal class ContactHubList(
    private val page: HubPage?,
    private val err: androidx.compose.runtime.MutableState<String?>,
    private val tick: androidx.compose.runtime.MutableIntState,
    private val who: HubWho,
    private val parts: HubHead,
    private val shownMain: Set<String>,
    private val go: (String) -> Unit,
    private val pageState: androidx.compose.runtime.MutableState<HubPage?>,
    private val loadingMore: androidx.compose.runtime.MutableState<Boolean>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val deeper: androidx.compose.runtime.MutableState<Boolean>,
    private val context: android.content.Context,
    private val now: Long,
    private val open: androidx.compose.runtime.MutableState<HubThread?>,
    private val onHead: (HubHead) -> Unit,
    private val role: String,
    private val split: Boolean,
    private val manyCars: Boolean,
    private val carNames: Map<String, String>,
    private val busy: androidx.compose.runtime.MutableState<String?>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        val p = page
        // The error row only wins while no page exists; once a page is loaded, a stored error is
        // ignored here.
        if (p == null && err.value != null) {
            // Retry clears the error, so the next pass falls through to the skeleton, and
            // increments `tick`.
            LoadFailedRow(err.value!!, { err.value = null; tick.intValue = tick.intValue + 1 })
        } else if (p == null) {
            HubSkeleton()
        } else if (p.items.isEmpty()) {
            HubEmpty(who.who, parts.threads, parts.calls, shownMain, go)
        } else {
            // Keyed rows, with a heading wherever the day changes.
            var prevDay = Long.MIN_VALUE
            // `prevDay` starts at `Long.MIN_VALUE`, so the first item gets a heading; for items on
            // days 5, 5, 6 a heading appears before the first and the third.
            p.items.forEach { item ->
                val d = HubText.dayOf(item.at)
                if (d != prevDay) {
                    prevDay = d
                    Text(
                        HubText.day(item.at, now), modifier = Modifier
                            .padding(top = 6.dp)
                            .semantics { heading() }
                            .testTag("hub_day"),
                        style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Keying by `item.key` ties each row's composition to its item when `loadMore`
                // grows the list; `ch` is a car label only for ambulance calls when `manyCars` is
                // set, else null.
                androidx.compose.runtime.key(item.key) {
                    // Car name tag on ambulance calls when there are several cars.
                    val ch = if (item is HubCall && manyCars && item.ctx == "ambulance") carNames[item.bizId]
                    else null
                    // A null `tap` leaves the row untappable; a call is tappable only when
                    // `HubGo.mainOf` maps its context and role to a destination listed in
                    // `shownMain`.
                    val tap: (() -> Unit)? = when (item) {
                        is HubThread -> {
                            {
                                openThread(onHead, open, pageState, item)
                            }
                        }
                        is HubCall -> {
                            val main = HubGo.mainOf(item.ctx, role)
                            if (main != null && main in shownMain)
                                ({ openCall(scope, busy, role, go, item) })
                            else null
                        }
                    }
                    // The row is highlighted only in split layout when it is the thread currently
                    // open, and it shows as busy while its key matches `busy`.
                    HubRow(
                        item, split, split && item is HubThread && item.threadId == open.value?.threadId,
                        ch, busy.value == item.key, home = "home" in shownMain, tap = tap,
                    )
                }
            }
            // The "earlier" button appears only when the page has a next cursor.
            p.next?.let {
                // It is disabled while a load is running, so repeated taps cannot start
                // overlapping loads.
                OutlinedButton(
                    { loadMore(scope, pageState, loadingMore, who, deeper, context) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp)
                        .padding(top = 4.dp)
                        .testTag("hub_more"),
                    enabled = !loadingMore.value,
                ) {
                    // While loading, a small spinner takes the place of the label inside the same
                    // button.
                    if (loadingMore.value) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    } else {
                        Text(HubText.earlier())
                    }
                }
            }
        }
    }
}
