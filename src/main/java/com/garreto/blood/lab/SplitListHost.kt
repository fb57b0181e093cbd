/*
 * Renders the list side of a split layout. It shows an optional code box and, unless fixed,
 * segment tabs. Below them come error and info messages, then one row per order in the order
 * already given by sorted. Tapping a row closes any open detail panes on host and stores the order
 * id in selId. The caller's selected order decides which row is highlighted.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
import com.garreto.blood.rx.LabOrder
import com.garreto.blood.work.SegList
import com.garreto.blood.work.WorkSegTabs
import com.garreto.blood.work.WorkSegs

@Composable
internal fun SplitListHost(
    codeBox: @Composable () -> Unit,
    fixed: Boolean,
    seg: String,
    data: SegList<LabOrder>?,
    onSeg: (String) -> Unit,
    loadError: String?,
    sorted: List<LabOrder>?,
    segEmpty: @Composable () -> Unit,
    moreNote: @Composable (shown: Int, total: Int) -> Unit,
    source: String?,
    errorMsg: MutableState<String?>,
    infoMsg: MutableState<String?>,
    selected: LabOrder?,
    host: DetailPaneHost?,
    selId: MutableState<String?>,
) {
                        SplitList {
                            codeBox()
                            // Tab counts come from data.counts, and an empty map is used while
                            // data is null.
                            if (!fixed) WorkSegTabs(seg, data?.counts ?: emptyMap(), onSeg, useLab = true)
                            Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                // A message in errorMsg hides loadError, and nothing is shown when
                                // both are null.
                                ErrorText(errorMsg.value ?: loadError)
                                InfoText(infoMsg.value)
                                when {
                                    // A null list means nothing has loaded yet. The spinner
                                    // appears only without a load error, otherwise just the error
                                    // text above is visible.
                                    sorted == null -> if (loadError == null) LoadingBox()
                                    sorted.isEmpty() -> segEmpty()
                                    else -> {
                                        sorted.forEach { order ->
                                            val approach = if (order.home == null || order.home.status == "declined")
                                                tr("Will come to the lab", "ল্যাবে আসবেন") else tr("Sample from home", "বাসা থেকে নমুনা")
                                            // For status "sent" only the age is shown. Other
                                            // statuses put their label before the age, and a late
                                            // marker and collector line are appended when present,
                                            // all joined by " · ".
                                            val sec = (if (order.status == "sent") timeAgo(order.createdAt)
                                                else "${WorkSegs.labStatus(order.status)} · ${timeAgo(order.createdAt)}") +
                                                (if (order.late(System.currentTimeMillis())) " · ${LabDue.late()}" else "") +
                                                (LabCollectorText.line(order)?.let { " · $it" } ?: "")
                                            PaneRow(order.patientName.ifBlank { "-" }, "$approach · $sec",
                                                selected?.id == order.id, {
                                                    host?.dismissAll(); selId.value = order.id
                                                })
                                        }
                                        // The first argument is sorted.size when source is set,
                                        // otherwise the segment's count from data, or 0 if
                                        // missing. The second is always sorted.size. Example: no
                                        // source, counts[seg] = 40 and 25 rows gives moreNote(40,
                                        // 25).
                                        moreNote(source?.let { sorted.size } ?: (data?.counts?.get(seg) ?: 0), sorted.size)
                                    }
                                }
                            }
                        }
}
