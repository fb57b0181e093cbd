package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.TitleCase
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.callPhone
import com.garreto.blood.work.phoneText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * The ambulance list last saved on this phone, titled with its age
 * ([savedListTitle]); each entry shows name, phone and district and has
 * a call button.
 */
@Composable
fun LastAmbulanceList(
    saved: SavedAmbList,
    modifier: Modifier = Modifier
) {
    val ctx = LocalContext.current
    val cs = MaterialTheme.colorScheme
    Column(
        modifier = modifier.fillMaxWidth().testTag("last_amb_list"),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The age is read once per composition, so the title only updates when this recomposes.
        Text(
            savedListTitle(System.currentTimeMillis() - saved.savedAt),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
            color = cs.onSurfaceVariant,
            modifier = Modifier.padding(top = 4.dp)
        )
        saved.items.forEachIndexed { i, a ->
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = cs.surfaceContainerLow
            ) {
                Row(
                    modifier = Modifier.padding(start = 12.dp, end = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(vertical = 8.dp)
                    ) {
                        Text(
                            a.name,
                            style = MaterialTheme.typography.bodyLarge,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                        // Phone and district, skipping blank parts.
                        val route = listOf(
                            phoneText(a.phone),
                            Districts.label(a.district)
                        ).filter { part -> part.isNotBlank() }
                            .joinToString(" \u00b7 ")
                        Text(
                            route,
                            style = MaterialTheme.typography.bodySmall,
                            color = cs.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    OutlinedButton(
                        onClick = { callPhone(ctx, a.phone) },
                        modifier = Modifier
                            .heightIn(min = 48.dp)
                            .testTag("last_amb_call_$i")
                    ) {
                        Text(tr("Call", "কল"))
                    }
                }
            }
        }
    }
}

/**
 * Plural formatter: 1 -> "<n> <one>", everything else (including 0) ->
 * "<n> <many>".
 */
private fun plural(n: Long, one: String, many: String): String =
    if (n == 1L) "$n $one" else "$n $many"

/**
 * The signed-in user's active ambulance request, refetched on resume, when
 * the signed-in user changes and when [excludeReqId] changes. Signed-out
 * yields null without a fetch. A successful fetch also publishes the active
 * request's id to [AmbReqNav.active]; a failed one keeps the previous state.
 */
@Composable
fun rememberActiveAmbRequest(excludeReqId: Int = 0): AmbReq? {
    val resumeTick = rememberResumeTick().second
    val uid = LoginGate.uid.value
    val active = remember { mutableStateOf<AmbReq?>(null) }
    // Each key change cancels the running fetch and starts a new one. A new resume tick, sign-in
    // or sign-out, or a different excludeReqId all count.
    LaunchedEffect(resumeTick, uid, excludeReqId) {
        // Signing out clears the local value only; AmbReqNav.active keeps whatever was last
        // published.
        if (uid == null) {
            active.value = null
            return@LaunchedEffect
        }
        // Cancellation is rethrown; timeouts and other errors count as failure.
        val result = try {
            Result.success(AmbRequests.status(null))
        } catch (e: Throwable) {
            // TimeoutCancellationException is itself a CancellationException, so it is excluded
            // here. A timeout inside the fetch then counts as an ordinary failure, while real
            // cancellation still ends the effect.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // On failure neither the local state nor AmbReqNav.active is touched, so the last known
        // request stays on screen.
        result.onSuccess { s ->
            active.value = s?.takeIf { it.active }
            AmbReqNav.active.value = active.value?.id
        }
    }
    return active.value
}

/** Compact localized age ("5 minutes") from an age in milliseconds. */
fun savedAgeText(ageMillis: Long): String {
    // Whole minutes, truncated; a negative age (savedAt in the future) reads as "just now". For
    // example, 119 minutes gives 1 hour, and 1,500 minutes (25 hours) gives 1 day.
    val minutes = (ageMillis / 60_000L).coerceAtLeast(0)
    val hours = minutes / 60
    val days = hours / 24
    return when {
        minutes < 1 -> tr("just now", "এইমাত্র")
        hours < 1 -> tr(plural(minutes, "minute", "minutes"), "${num(minutes)} মিনিট")
        days < 1 -> tr(plural(hours, "hour", "hours"), "${num(hours)} ঘণ্টা")
        else -> tr(plural(days, "day", "days"), "${num(days)} দিন")
    }
}

/**
 * "Last ambulance list on this phone — saved <age> ago". Under a minute
 * it reads "saved just now" instead of "just now ago".
 */
fun savedListTitle(ageMillis: Long): String =
    if (ageMillis / 60_000L < 1) {
        tr(
            "Last ambulance list on this phone — saved just now",
            "এই ফোনে শেষ দেখা অ্যাম্বুলেন্সের তালিকা — এইমাত্র রাখা"
        )
    } else {
        val age = TitleCase.plain(savedAgeText(ageMillis))
        tr(
            "Last ambulance list on this phone — saved $age ago",
            "এই ফোনে শেষ দেখা অ্যাম্বুলেন্সের তালিকা — $age আগের"
        )
    }
