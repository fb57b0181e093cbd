/*
 * Renders the list side of a split orders view: the header and stage tabs, then a column with
 * messages and either a loading box, an empty-state message or one row per order. Tapping a row
 * closes any open detail panes on host and writes the order id into selId, which drives which row
 * is highlighted.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.DetailPaneHost
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.PaneRow
import com.garreto.blood.core.ui.SplitList
import com.garreto.blood.rx.PharmOrder
import com.garreto.blood.work.SegEmptyOf

private class PharmacyOrdersSplitList(
    private val listTop: @Composable () -> Unit,
    private val stageTabs: @Composable () -> Unit,
    private val loadError: String?,
    private val list: List<PharmOrder>?,
    private val shown: String,
    private val errorMsg: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
    private val selected: PharmOrder?,
    private val host: DetailPaneHost?,
    private val selId: MutableState<String?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        SplitList {
            listTop()
            stageTabs()
            Column(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // A runtime message in errorMsg takes precedence over loadError.
                ErrorText(errorMsg.value ?: loadError)
                InfoText(infoMsg.value)
                // A null list means the orders have not loaded yet; the loading box appears only
                // when loadError is null, so a failed load shows just the error text.
                if (list == null) { if (loadError == null) LoadingBox() } 
                else if (list.isEmpty()) SegEmptyOf(shown)
                else list.forEach { o ->
                    val modeText = if (o.mode == "online") tr("Online order","অনলাইন অর্ডার") else tr("In the shop","দোকানে এসেছেন")
                    // Blank patient names show as "-". The click handler is remembered against
                    // host, selId and the order, so it is rebuilt only when one of them changes.
                    PaneRow(o.patientName.ifBlank{"-"}, "$modeText · ${timeAgo(o.createdAt)}", selected = selected?.id == o.id, onClick = remember(host, selId, o) { { host?.dismissAll(); selId.value = o.id } })
                }
            }
        }
    }
}
