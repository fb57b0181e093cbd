/*
 * Shows the signed-in user's own ongoing items as a card and keeps that list fresh.
 * rememberOngoing fetches through OngoingApi.mine() whenever the user, the caller's refresh key,
 * the resume tick or an internal reload counter changes. It also bumps that counter every 10
 * seconds while the screen is resumed and the loaded list is non-empty. It returns an OngoingState
 * carrying the list, a failure flag and a retry action that bumps the same counter. OngoingCard
 * unpacks that state into OngoingContent, which draws a header, one clickable row per item and, on
 * failure, an error line with a retry button; each row ends its text column with a four-segment
 * progress bar.
 */
package com.garreto.blood.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.account.LoginGate
import com.garreto.blood.ambulance.rememberResumeTick
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.TextButton

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay

/** Own-item list card. Each row: kind icon chip, title, status line, a 4-segment step
 *  indicator and a trailing arrow. */
@Composable
fun OngoingCard(state: OngoingState, onOpen: (OngoingItem) -> Unit) {
    // The state's retry lambda becomes onRetry, so the card's retry button feeds back into
    // whatever produced the state.
    OngoingContent(state.items, state.failed, state.retry, onOpen)
}

/** State-hoisted own-item list body. Renders nothing when empty and not failed; shows
 *  an inline error with retry when the fetch failed. */
@Composable
internal fun OngoingContent(
    items: List<OngoingItem>,
    failed: Boolean,
    onRetry: () -> Unit,
    onOpen: (OngoingItem) -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    // An empty list with no failure draws no card at all. A failure with an empty list still draws
    // the card, with only the header and the error line.
    if (items.isEmpty() && !failed) return
    Surface(
        modifier = Modifier.fillMaxWidth().testTag("ongoing"),
        shape = RoundedCornerShape(16.dp),
        color = cs.surfaceContainerLow,
        border = BorderStroke(1.dp, cs.outlineVariant),
    ) {
        Column(
            Modifier.padding(start = 4.dp, top = 12.dp, end = 4.dp, bottom = 4.dp),
        ) {
            Text(
                OngoingText.title(),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(horizontal = 12.dp).semantics { heading() },
            )
            // Dividers go only before rows after the first, so three rows get two dividers.
            items.forEachIndexed { index, item ->
                if (index > 0) HorizontalDivider(color = cs.outlineVariant)
                // The lambda captures this row's item, so onOpen receives the tapped item rather
                // than the last one iterated.
                OngoingRow(item) { onOpen(item) }
            }
            // The error line comes after any rows, so a failed refresh that kept an earlier list
            // shows both the old rows and the error.
            if (failed) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 12.dp).testTag("ongoing_failed"),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppIcon(R.drawable.ic_warning, null, Modifier.size(20.dp), cs.error)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        OngoingText.failed(),
                        color = cs.error, style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.weight(1f),
                    )
                    // With state from rememberOngoing, this increments its reload counter, which
                    // re-runs the fetch effect.
                    TextButton(onRetry) { Text(OngoingText.retry()) }
                }
            }
        }
    }
}

@Composable
private fun OngoingRow(item: OngoingItem, onClick: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    // Clipping before clickable keeps the press ripple inside the rounded corners. Padding after
    // clickable keeps the padded area inside the touch target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .clip(RoundedCornerShape(12.dp))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(start = 12.dp, top = 10.dp, end = 8.dp, bottom = 10.dp)
            .testTag("ongoing_${item.kind}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(cs.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(OngoingText.icon(item.kind), null, Modifier.size(22.dp), cs.onPrimaryContainer)
        }
        Spacer(Modifier.width(12.dp))
        // The weighted column takes the leftover width, so a long title ellipsizes instead of
        // pushing the chevron out of the row.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                OngoingText.titleOf(item), fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleSmall,
            )
            // Urgent items get a semibold status in the error color; others use the default weight
            // and onSurfaceVariant.
            val urgent = OngoingText.urgent(item)
            Text(
                OngoingText.statusOf(item),
                fontWeight = if (urgent) FontWeight.SemiBold else null,
                color = if (urgent) cs.error else cs.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.testTag("ongoing_state_${item.id}"),
            )
            StepLine(item.step)
        }
        AppIcon(R.drawable.ic_chevron_right, null, Modifier.size(20.dp), cs.onSurfaceVariant)
    }
}

@Composable
fun StepLine(step: Int) {
    val cs = MaterialTheme.colorScheme
    // The step caption is exposed as the bar's content description.
    val caption = OngoingText.stepOf(step)
    // Four equal segments (4dp apart) in a row capped at 220dp; reached steps are highlighted.
    Row(
        modifier = Modifier
            .widthIn(max = 220.dp)
            .fillMaxWidth()
            .padding(top = 2.dp)
            .semantics { contentDescription = caption }
            .testTag("ongoing_step_${step}"),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Segment i is highlighted when i <= step: step 2 fills segments 1 and 2, step 0 or below
        // fills none, and 4 or more fills all.
        for (i in 1..4) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(6.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(if (i <= step) cs.primary else cs.outlineVariant),
            )
        }
    }
}

/**
 * Own-item state, refreshed every 10 seconds while the screen is resumed and items are shown.
 */
@Composable
internal fun rememberOngoing(refreshKey: Int): OngoingState {
    // A change in tick is a key of the fetch effect below and triggers a refetch; resumed gates
    // the poll loop.
    val (resumed, tick) = rememberResumeTick()
    // A null uid is handled as signed out throughout this function.
    val uid = LoginGate.uid.value
    var data by remember { mutableStateOf<OngoingList?>(null) }
    var error by remember { mutableStateOf(false) }
    // Bumped by the poll loop and by a manual retry to refetch.
    var reload by remember { mutableIntStateOf(0) }
    // Fetch own items whenever the user, the caller's key, the resume tick or the reload
    // counter change; signed out clears state without a request. Cancellation propagates,
    // except timeouts, which count as failures.
    LaunchedEffect(uid, refreshKey, tick, reload) {
        // Signing out drops the list and the error without calling the API.
        if (uid == null) {
            data = null; error = false; return@LaunchedEffect
        }
        try {
            // data is replaced only on success, so a failed fetch keeps the previous list. A key
            // change while this call runs cancels it and starts a new run.
            data = OngoingApi.mine()
            error = false
        } catch (e: Throwable) {
            // Ordinary cancellation from a key change or leaving composition is rethrown, so it
            // never sets the error flag. A timeout is kept and marks the fetch as failed.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            error = true
        }
    }
    // Poll while resumed and the loaded list has items; the effect restarts when either changes.
    val running = data?.items.orEmpty().isNotEmpty()
    LaunchedEffect(resumed, running) {
        // resumed and running are fixed for one run of this effect, so the loop ends only when a
        // key change cancels it. After 10 seconds, reload goes from 0 to 1 and the fetch effect
        // re-runs.
        while (resumed && running) {
            delay(10_000L)
            reload++
        }
    }
    // Both values are masked while signed out, in case state set before sign-out is still present
    // in this composition.
    return OngoingState(
        // A failed reload keeps the last loaded list; signed out shows nothing.
        if (uid != null) data else null,
        uid != null && error,
        { reload++ },
    )
}
