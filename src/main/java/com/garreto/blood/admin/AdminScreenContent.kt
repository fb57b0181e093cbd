/*
 * Renders the admin screen as a tab strip whose labels carry counts from the loaded overview, then
 * a message area, then one tab body picked by the selected index. The caller owns all state and
 * passes it in as mutable holders, so selecting a tab writes straight into tab. Each action
 * callback hands act the shared scope, busyId, error and info messages and reload counter, along
 * with an item id and a done message. While loading is set, or no overview has loaded, no tab body
 * is shown.
 */
package com.garreto.blood.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.PillTab
import com.garreto.blood.core.ui.PillTabs
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun AdminScreenContent(
    padding: PaddingValues,
    count: (Int) -> String,
    overview: AdminOverview?,
    tab: MutableIntState,
    scope: CoroutineScope,
    isOwner: Boolean,
    errorMsg: MutableState<String?>,
    infoMsg: MutableState<String?>,
    loading: MutableState<Boolean>,
    busyId: MutableState<String?>,
    reload: MutableIntState,
) {
    Column(
        Modifier
            .fillMaxSize()
            .padding(padding),
    ) {
        // A null overview gives zero for each count, so the tab labels still render before data
        // arrives.
        val reportsCount = overview?.reports?.size ?: 0
        val ticketsCount = overview?.tickets?.size ?: 0
        val correctionsCount = overview?.corrections?.size ?: 0

        // The tab order here must match the indexes tested in the when below: 0 overview, 1
        // reports, 2 support, 3 emergency, 4 dates, and users for any other index.
        PillTabs(
            tab.intValue,
            listOf(
                PillTab(tr("Overview", "সব কাজ"), R.drawable.ic_list_alt),
                PillTab(tr("Reports","রিপোর্ট") + count(reportsCount), R.drawable.ic_flag),
                PillTab(tr("Support","সাপোর্ট") + count(ticketsCount), R.drawable.ic_forum_outline),
                PillTab(tr("Emergency","জরুরি"), R.drawable.ic_bloodtype),
                PillTab(tr("Dates","তারিখ") + count(correctionsCount), R.drawable.ic_calendar_month),
                PillTab(tr("Users","ইউজার"), R.drawable.ic_person_outline),
            ),
            onSelect = { tab.intValue = it },
        )

        // Both messages sit above the tab body and stay visible whichever tab is selected.
        Column(Modifier.padding(horizontal = 16.dp)) {
            ErrorText(errorMsg.value)
            InfoText(infoMsg.value)
        }

        when {
            // Loading takes priority over every tab, and a null overview renders nothing; past
            // these checks, overview is smart-cast to non-null for the data tabs.
            loading.value -> LoadingBox()
            overview == null -> {}
            // The overview tab can switch tabs itself through the same setter the tab strip uses.
            tab.intValue == 0 -> AdminOverviewTab(overview, onTab = { tab.intValue = it })
            tab.intValue == 1 -> AdminReportsTab(
                overview.reports,
                busyId.value,
                onAction = { item, remove, banReason ->
                    act(
                        scope, busyId, errorMsg, infoMsg, reload,
                        id = item.targetPath,
                        doneMsg = tr(if (remove) "Done" else "Kept", if (remove) "করা হয়েছে" else "রেখে দেওয়া হয়েছে"),
                    ) {
                        // A null ban reason is passed on as an empty string.
                        resolveReportedItem(item, remove, banReason.orEmpty())
                    }
                },
            )
            tab.intValue == 2 -> AdminTicketsTab(
                overview.tickets,
                busyId.value,
                onAction = { ticket, reply, close ->
                    act(
                        scope, busyId, errorMsg, infoMsg, reload,
                        id = ticket.id,
                        doneMsg = if (close && reply.isNullOrBlank())
                            tr("Closed", "বন্ধ করা হয়েছে")
                        else tr("Reply sent", "উত্তর পাঠানো হয়েছে"),
                    ) {
                        replyToTicket(ticket, reply.orEmpty(), close)
                    }
                },
            )
            tab.intValue == 3 -> AdminEmergencyTab()
            tab.intValue == 4 -> AdminCorrectionsTab(
                overview.corrections,
                busyId.value,
                onAction = { c, approve ->
                    act(
                        scope, busyId, errorMsg, infoMsg, reload,
                        id = c.id,
                        doneMsg = tr(
                            if (approve) "Approved" else "Rejected",
                            if (approve) "অনুমোদন দেওয়া হয়েছে" else "বাতিল করা হয়েছে",
                        ),
                    ) {
                        resolveCorrectionRequest(c, approve)
                    }
                },
            )
            else -> AdminUsersTab(isOwner)
        }
    }
}
