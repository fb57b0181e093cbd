@file:JvmName("OrgMembersKt")

package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.listings.ListingExtras
import com.garreto.blood.work.report.ReportTile
import com.garreto.blood.work.report.ReportTiles
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

// Members accounts section: three report tiles plus a by-group breakdown,
// each with a stable test tag.
@Composable
fun MembersAccounts(orgId: String, initial: MemberCounts? = null) {
    var counts by remember(orgId) { mutableStateOf(initial) }
    var failed by remember(orgId) { mutableStateOf<String?>(null) }
    // Not keyed on orgId, so after any retry a new orgId loads from the API even when initial is
    // given.
    val retry = remember { mutableIntStateOf(0) }
    // Supplied counts are shown as they are until a retry asks for a reload.
    androidx.compose.runtime.LaunchedEffect(orgId, retry.intValue) {
        if (initial != null && retry.intValue == 0) return@LaunchedEffect
        val result = try {
            Result.success(OrgApi.members(orgId, "active", null, false))
        } catch (e: Throwable) {
            // Cancellation propagates; a timeout is reported like any other failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { counts = it.counts; failed = null }
            .onFailure { failed = userText(it) }
    }
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).testTag("members_accounts"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Copied into locals because delegated state can't be smart-cast, and so each branch reads
        // one snapshot.
        val c = counts
        val f = failed
        when {
            // The error row appears only while nothing has loaded; a failed reload keeps the old
            // counts and shows no error. Bumping retry changes the effect key, which relaunches
            // the load.
            c == null && f != null -> LoadFailedRow(f, { retry.intValue++ })
            // Before the first result arrives, nothing is drawn.
            c == null -> Unit
            else -> {
                ReportTiles(listOf(
                    ReportTile(OrgText.members(), num(c.active), "members"),
                    ReportTile(OrgText.waiting(), num(c.requested), "requested"),
                    ReportTile(OrgText.canGive(), num(c.canDonate), "can"),
                ))
                Text(OrgText.byGroup(), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                androidx.compose.foundation.layout.FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    ListingExtras.GROUPS.forEach { g ->
                        val n = c.byGroup[g] ?: 0
                        Text(OrgText.groupCount(g, n), Modifier.testTag("members_group_count_$g"), style = MaterialTheme.typography.bodyLarge)
                    }
                }
            }
        }
    }
}
