/*
 * Draws the scrollable home bookings pane from state objects that its constructor receives and
 * that it both reads and writes. Each composition of invoke reads those MutableState values to
 * pick what to show: optional segment chips, a free-today switch, a load-failure or empty message
 * or the booking rows, and a load-more button. The click handlers write back into the same states.
 * The switch and the more button set their busy flag and clear their error before launching
 * loadAway or loadMore in scope. The retry rows bump an integer counter.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.work.QuickSwitch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HomeBookingsPaneList1(
    private val chips: Boolean,
    private val seg: String,
    private val onSeg: (String, String?) -> Unit,
    private val scope: CoroutineScope,
    private val items: List<HomeBooking>,
    private val next: MutableState<String?>,
    private val moreBusy: MutableState<Boolean>,
    private val moreErr: MutableState<String?>,
    private val more: MutableState<List<HomeBooking>>,
    private val page: MutableState<HomeBookPage?>,
    private val away: MutableState<Boolean?>,
    private val awayBusy: MutableState<Boolean>,
    private val awayErr: MutableState<String?>,
    private val awayLoadErr: MutableState<String?>,
    private val awayReload: MutableIntState,
    private val err: MutableState<String?>,
    private val reload: MutableIntState,
    private val two: Boolean,
    private val chosen: HomeBooking?,
    private val now: Long,
    private val sel: MutableState<String?>
) {
    /**
     * Reading each state's value here ties recomposition to changes made by the launched loads and
     * the click handlers.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .testTag("home_bookings"),
            verticalArrangement = Arrangement.spacedBy(space = 12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The second argument is true only when the loaded page has a newCount above zero; a
            // null page counts as zero. The remembered adapter forwards the chosen segment to
            // onSeg with null as its second argument.
            if (chips) {
                HomeSegChips(
                    seg,
                    (page.value?.newCount ?: 0) > 0,
                    remember(onSeg) { { s: String -> onSeg(s, null) } }
                )
            }
            // away has three states: null means not yet known, true selects freeOff text, and
            // false selects freeOn text.
            val isFree = away.value
            val div = HomeBookText.freeToday()
            val div2 = isFree?.let {
                if (it) HomeBookText.freeOff() else HomeBookText.freeOn()
            }
            // For example, away false gives a checked switch with the accent from
            // homeTone("good"). Away true gives an unchecked switch with no accent. Away null also
            // gives a null second label and passes false as the seventh argument.
            val checked = isFree == false
            var toneAccent: Color? = null
            if (isFree == false) {
                toneAccent = homeTone("good").first
            }
            QuickSwitch(
                div,
                div2,
                checked,
                remember(scope) {
                    { on: Boolean ->
                        awayBusy.value = true
                        // The busy flag and the cleared error are written before the launch, so
                        // the next composition already shows the switch as busy.
                        awayErr.value = null
                        scope.launch { loadAway(on, away, awayErr, awayBusy) }
                        Unit
                    }
                },
                awayBusy.value,
                "home_free_today",
                isFree != null,
                true,
                toneAccent
            )
            ErrorText(awayErr.value)
            // The load-failure row is shown only while away is still null and a load error is
            // stored.
            if (isFree == null) {
                val loadErr = awayLoadErr.value
                if (loadErr != null) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("home_free_failed"),
                        contentAlignment = Alignment.TopStart
                    ) {
                        LoadFailedRow(
                            loadErr,
                            remember {
                                {
                                    awayLoadErr.value = null
                                    // Clearing the error hides this row, and raising awayReload
                                    // gives a new value to whatever observes that counter.
                                    awayReload.intValue = awayReload.intValue + 1
                                    Unit
                                }
                            }
                        )
                    }
                }
            }
            // There are four cases. A null page with an error shows a retry row, a null page
            // without an error shows nothing, a page with no items shows the empty text, and
            // otherwise the rows are drawn.
            val loaded = page.value
            if (loaded == null && err.value != null) {
                LoadFailedRow(
                    err.value,
                    remember {
                        {
                            reload.intValue = reload.intValue + 1
                            Unit
                        }
                    }
                )
            } else if (loaded == null) {
            } else if (items.isEmpty()) {
                // Segments "agreed" and "done" have their own empty text; any other seg value
                // falls back to emptyNew.
                Text(
                    text =
                    when (seg) {
                        "agreed" -> HomeBookText.emptyAgreed()
                        "done" -> HomeBookText.emptyDone()
                        else -> HomeBookText.emptyNew()
                    },
                    modifier = Modifier
                        .padding(vertical = 8.dp)
                        .testTag("home_bookings_empty"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 15.sp
                )
            } else {
                items.forEach { b: HomeBooking ->
                    if (two) {
                        // A wide row is marked selected when its id equals chosen's id; a null
                        // chosen marks none. Both row types write the booking's id into sel on
                        // click.
                        HomeWideRow(
                            b,
                            b.id == chosen?.id,
                            now,
                            remember(sel, b) { { sel.value = b.id } }
                        )
                    } else HomeProCardRow(
                        b,
                        seg,
                        now,
                        remember(sel, b) { { sel.value = b.id } }
                    )
                }
            }
            // The button is shown only while a next cursor exists.
            if (next.value != null) {
                TextButton(
                    onClick = remember(
                        next, moreBusy, moreErr, scope, seg, more
                    ) {
                        {
                            // Cursor and busy are read again at click time, so a second tap cannot
                            // start another loadMore while one is still running.
                            val cursor = next.value
                            if (cursor != null && !moreBusy.value) {
                                moreBusy.value = true
                                moreErr.value = null
                                scope.launch { loadMore(seg, cursor, more, next, moreErr, moreBusy) }
                            }
                            Unit
                        }
                    },
                    modifier = Modifier
                        .heightIn(min = 48.dp)
                        .testTag("home_more"),
                    enabled = !moreBusy.value
                ) { HomeBookingsPaneMoreButtonContent(moreBusy) }
                // Shows the error from the latest load-more attempt below the button.
                ErrorText(moreErr.value)
            }
        }
    }
}
