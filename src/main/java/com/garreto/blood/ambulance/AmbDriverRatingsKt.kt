/*
 * Shows the current driver's ratings as a summary card with per-star counts, then one card per
 * rated item, then a button that appends further pages. rp holds the first page, more collects
 * appended items, and next is the cursor for the following page. The loaded, err and busy flags
 * choose which branch is drawn. A LaunchedEffect keyed on refreshTick fetches the first page, and
 * the retry row reruns it by bumping refreshTick. The load-more button fetches the page for next
 * in the composition's scope and appends its items to more.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.LoadingRow
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.work.OneLineEmpty
import com.garreto.blood.work.info.ReviewsApi
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

@Composable
fun DriverRatingsPart(page: DriverRatingPage? = null) {
    val scope = rememberCoroutineScope()
    // Starts as the passed page and is replaced by every successful first-page fetch.
    var rp by remember { mutableStateOf(page) }
    var more by remember { mutableStateOf(listOf<DriverRating>()) }
    // Cursor for the next page; while it is null the load-more button is not drawn.
    var next by remember { mutableStateOf(page?.next) }
    // A passed page is shown at once, without a fetch.
    var loaded by remember { mutableStateOf(page != null) }
    var err by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Only the retry action increments this, and each change restarts the effect below.
    var refreshTick by remember { mutableIntStateOf(0) }

    LaunchedEffect(refreshTick) {
        // With a passed page, the first run (tick 0) skips the fetch, but a retry (tick 1 or more)
        // still fetches; without a page, tick 0 fetches at once.
        if (page != null && refreshTick == 0) return@LaunchedEffect
        try {
            val r = DriverRatingsApi.mine()
            // Clearing more keeps items appended after an earlier first page from showing under
            // the new one; a null result leaves rp null, which the when below draws as the empty
            // line.
            rp = r; next = r?.next; more = emptyList(); loaded = true; err = null
        } catch (e: Throwable) {
            // Cancellation from leaving composition or a key change is rethrown so the coroutine
            // ends, while a timeout, though a CancellationException subclass, is shown to the user
            // as an error.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err = e.userText()
        }
    }

    val cs = MaterialTheme.colorScheme
    Column(
        Modifier.fillMaxWidth().testTag("driver_ratings"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        SmallNote(DriverRatingText.note())
        when {
            // Before the first successful load, err shows as a retry row; once loaded, errors
            // appear through ErrorText under the list instead.
            !loaded -> if (err != null) LoadFailedRow(err, { refreshTick++ }) else LoadingRow()
            rp == null || rp?.count == 0 -> OneLineEmpty(DriverRatingText.none())
            else -> {
                // The branch above has already caught null, so rp is non-null here.
                val p = rp!!
                Card(
                    Modifier.fillMaxWidth().testTag("driver_ratings_summary"),
                    colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow),
                ) {
                    Column(
                        Modifier.fillMaxWidth().padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                p.rating?.let { ReviewsApi.avgText(it.toDouble()) } ?: "—",
                                style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold,
                            )
                            Text(
                                " ★ · ${DriverRatingText.count(p.count)}", Modifier.testTag("driver_ratings_count"),
                                style = MaterialTheme.typography.bodyLarge,
                                color = cs.onSurfaceVariant,
                            )
                        }
                        Text(
                            (5 downTo 1).joinToString("  ") { "${it.num()}★ ${(p.stars[it] ?: 0).num()}" },
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
                // Items from the first page come first, then the appended ones in the order their
                // pages were fetched.
                for (it in p.items + more) {
                    Card(
                        Modifier.fillMaxWidth().testTag("driver_rating_item"),
                        colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow),
                    ) {
                        Column(
                            Modifier.fillMaxWidth().padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    ReviewsApi.stars(it.rating), Modifier.weight(1f),
                                    style = MaterialTheme.typography.titleSmall,
                                    color = cs.primary,
                                )
                                Text(
                                    InvoiceText.monthLabel(it.month, isBangla()),
                                    style = MaterialTheme.typography.labelMedium,
                                    color = cs.onSurfaceVariant,
                                )
                            }
                            // A blank comment draws no text line, so the card shows only stars and
                            // month.
                            if (it.comment.isNotBlank()) {
                                Text(it.comment, style = MaterialTheme.typography.bodyMedium)
                            }
                        }
                    }
                }
                next?.let { nx ->
                    OutlinedButton(
                        {
                            // The busy flag, along with enabled below, stops a second request for
                            // the same cursor, which would append the same items twice.
                            if (!busy) {
                                busy = true
                                scope.launch {
                                    try {
                                        val r = DriverRatingsApi.mine(nx)
                                        // A null response appends nothing and sets next to null,
                                        // which removes the button.
                                        more = more + (r?.items ?: emptyList())
                                        next = r?.next; err = null
                                    } catch (e: Throwable) {
                                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                        err = e.userText()
                                    }
                                    // Re-enables the button after either a successful page or a
                                    // shown error.
                                    busy = false
                                }
                            }
                        },
                        modifier = Modifier.heightIn(min = 48.dp).testTag("driver_ratings_more"),
                        enabled = !busy,
                    ) {
                        Text(DriverRatingText.more())
                    }
                }
                // Shows the message from a failed page load under the list; the next successful
                // load clears it.
                if (loaded) ErrorText(err)
            }
        }
    }
}
