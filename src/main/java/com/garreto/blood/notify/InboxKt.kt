/*
 * Turns server inbox items into a notification screen, and supplies a bell button that other
 * screens can show with an unread count. InboxScreen loads the list through InboxApi. When any
 * fetched item is unread, it calls markAllRead right after the load succeeds, so opening the
 * screen counts as reading everything. Each row's icon comes from inboxIcon, which reads the
 * item's `type`, `kind` and title from its data; for service notices it defers to serviceKind.
 * Tapping a row hands the item's data map to the caller's onOpen callback, which decides where to
 * navigate.
 */
package com.garreto.blood.notify

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.ErrorText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Picks a drawable for an inbox item by its `data.type`. Service notices
 * go by their `kind`, or by a service keyword in the title when no kind
 * is given.
 */
fun inboxIcon(type: String?, kind: String? = null, title: String? = null): Int = when (type) {
    "eligible" -> R.drawable.ic_favorite
    "answer" -> R.drawable.ic_forum_outline
    "med_find", "med_find_mine" -> R.drawable.ic_medication
    "services" -> when (serviceKind(kind, title)) {
        "pharmacy" -> R.drawable.ic_medication
        "bloodbank" -> R.drawable.ic_bloodtype
        "ambulance" -> R.drawable.ic_ambulance
        else -> R.drawable.ic_storefront
    }
    "pharmacy_order", "pharmacy_mine" -> R.drawable.ic_medication
    "pharmacy_stock" -> R.drawable.ic_medication
    "homecare", "homevisit" -> R.drawable.ic_home_health
    "emergency" -> R.drawable.ic_warning
    "camp" -> R.drawable.ic_volunteer_activism
    "appointment" -> R.drawable.ic_calendar_month
    "amb_sched" -> R.drawable.ic_ambulance
    "org_member" -> R.drawable.ic_group_round
    "support" -> R.drawable.ic_help
    else -> R.drawable.ic_water_drop
}

/**
 * A non-blank kind always wins, and the title is only a fallback. Keywords are checked in order,
 * so a title naming both an ambulance and a pharmacy yields "ambulance". With kind "" and title
 * "Blood Bank update", the lowercased text "blood bank update" gives "bloodbank". A null result
 * sends inboxIcon to its storefront icon.
 */
fun serviceKind(kind: String?, title: String?): String? {
    // A blank kind such as "  " counts as absent and falls through to the title check.
    val fromKind = kind?.takeIf(String::isNotBlank)
    if (fromKind != null) return fromKind
    // A null title becomes an empty string, which matches no keyword and returns null. Lowercasing
    // makes the English keywords match in any case.
    val text = title.orEmpty().lowercase()
    return when {
        "অ্যাম্বুলেন্স" in text || "ambulance" in text -> "ambulance"
        "ব্লাড ব্যাংক" in text || "blood bank" in text -> "bloodbank"
        "ফার্মেসি" in text || "pharmacy" in text -> "pharmacy"
        else -> null
    }
}

/** Bell icon with an unread badge — drop it into any screen's top-bar actions. */
@Composable
fun BellButton(unread: Int, onClick: () -> Unit) {
    IconButton(
        onClick = onClick,
    ) {
        BadgedBox(
            badge = {
                if (unread > 0) {
                    // Counts above 99 are capped, so 150 shows "99+" and 7 shows num(7). Because
                    // the badge is only composed when unread > 0, a count of zero or less shows no
                    // badge at all.
                    Badge { Text(if (unread > 99) "99+" else num(unread)) }
                }
            },
        ) {
            // Filled bell tells the user they have something waiting; the
            // outline is the idle, quiet-state glyph.
            AppIcon(if (unread > 0) R.drawable.ic_notifications_round_fill else R.drawable.ic_notifications_round, tr("Notifications", "নোটিফিকেশন"))
        }
    }
}

/** In-app notification inbox; opening it marks all items as read. */
@Composable
fun InboxScreen(
    onBack: () -> Unit,
    onOpen: (Map<String, String>) -> Unit,
) {
    // The list is not cleared when a reload starts, so earlier items stay visible while the new
    // fetch runs.
    var list by remember { mutableStateOf<List<InboxItem>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // Each increment restarts the LaunchedEffect keyed on it, which cancels any fetch still in
    // flight.
    var reload by remember { mutableIntStateOf(0) }

    // Steps run in order: fetch, replace the list and clear the error, mark items read if needed,
    // then drop the loading flag. A failed fetch only sets the error text.
    LaunchedEffect(reload) {
        loading = true
        val result = try {
            Result.success(InboxApi.list())
        } catch (e: Throwable) {
            // Timeouts are reported as errors; real cancellation propagates.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess { fetched ->
            list = fetched
            errorMsg = null
            // Opening the inbox is the unread ack — zero the badge.
            if (fetched.any { !it.read }) {
                try {
                    // A failure here, apart from real cancellation, is swallowed. The loaded list
                    // still shows and errorMsg stays null.
                    InboxApi.markAllRead()
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                }
            }
        }.onFailure { errorMsg = userText(it) }
        // This is reached only after markAllRead has finished or failed. If the effect is
        // cancelled first, the restarted effect sets loading again anyway.
        loading = false
    }

    Scaffold(
        topBar = {
            BackTopBar(tr("Notifications", "নোটিফিকেশন"), onBack, actions = {
                IconButton(onClick = { reload++ }) {
                    Text("⟳", color = MaterialTheme.colorScheme.onPrimary, fontWeight = FontWeight.Bold)
                }
            })
        },
    ) { inner ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(vertical = 8.dp),
        ) {
            // The error is its own first item, so it sits above the spinner, the empty message or
            // the rows alike.
            item {
                Box(Modifier.padding(horizontal = 16.dp)) { ErrorText(errorMsg) }
            }
            when {
                // The spinner only shows when there is nothing else to display. During a reload
                // that already has items, the rows remain and no spinner appears.
                loading && list.isEmpty() -> item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 40.dp),
                        contentAlignment = Alignment.Center,
                    ) { CircularProgressIndicator() }
                }
                // This is reached when loading has ended with no items, including after a failed
                // first load; the error text then sits above this message.
                list.isEmpty() -> item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 40.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            tr("No notifications yet", "এখনও কোনও নোটিফিকেশন নেই"),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                else -> items(list, key = { it.id }) { item ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable { onOpen(item.data) }
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The circle's colour marks read items (surfaceVariant) apart from unread
                        // ones (primaryContainer).
                        Surface(
                            modifier = Modifier.size(40.dp),
                            shape = CircleShape,
                            color = if (item.read) {
                                MaterialTheme.colorScheme.surfaceVariant
                            } else {
                                MaterialTheme.colorScheme.primaryContainer
                            },
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                // Missing `type` or `kind` keys pass null. A null type falls to
                                // the water-drop default, and the title is only used for service
                                // notices.
                                AppIcon(inboxIcon(item.data["type"], item.data["kind"], item.title), null, Modifier.size(22.dp))
                            }
                        }
                        Spacer(Modifier.width(12.dp))
                        // Weight 1f gives the text column all remaining width, which pushes the
                        // unread dot to the row's right edge.
                        Column(Modifier.weight(1f)) {
                            Text(
                                item.title,
                                style = MaterialTheme.typography.titleSmall,
                                fontWeight = if (item.read) FontWeight.Normal else FontWeight.Bold,
                            )
                            // A blank body is skipped, so the row shows only the title and the
                            // time.
                            if (item.body.isNotBlank()) {
                                Text(
                                    item.body,
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            Text(
                                timeAgo(item.createdAt),
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        // A small dot in the primary colour marks items that were unread when
                        // fetched.
                        if (!item.read) {
                            Surface(
                                shape = CircleShape,
                                color = MaterialTheme.colorScheme.primary,
                                modifier = Modifier.padding(top = 6.dp).size(8.dp),
                            ) {}
                        }
                    }
                    // The 68dp inset equals 16dp of row padding, plus the 40dp icon circle, plus
                    // the 12dp spacer, so the divider lines up with the text column.
                    HorizontalDivider(modifier = Modifier.padding(start = 68.dp))
                }
            }
        }
    }
}
