package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.PaneRow
import com.garreto.blood.doctor.Appointment
import com.garreto.blood.doctor.packages.PkgQueueError
import com.garreto.blood.doctor.packages.PkgQueueState
import com.garreto.blood.work.OneLineEmpty
import com.garreto.blood.work.WorkSegTabs

/**
 * Draws the optional header, the segment tabs and the appointment rows. It writes only segState
 * and selId; the caller supplies curSeg and shown.
 */
@Composable
internal fun ColumnScope.AppointmentsSplitColumn(
    top: (@Composable () -> Unit)?,
    fixedSeg: String?,
    curSeg: String,
    counts: Map<String, Int>,
    segState: MutableState<String>,
    pq: PkgQueueState?,
    shown: List<Appointment>,
    errorMsg: MutableState<String?>,
    loading: MutableState<Boolean>,
    listState: MutableState<List<Appointment>>,
    selected: Appointment?,
    selId: MutableState<String?>
) {
    if (top != null) {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
            top()
        }
    }
    // Tabs appear only when no segment is fixed. A tap writes segState, and curSeg and shown then
    // come back from the caller.
    if (fixedSeg == null) {
        WorkSegTabs(
            curSeg,
            counts,
            { segValue ->
                segState.value = segValue
            }
        )
    }
    Column(
        Modifier.padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        ErrorText(errorMsg.value)
        PkgQueueError(pq)
        // The spinner replaces the list only on a load with no rows yet. A reload over existing
        // rows keeps them on screen.
        if (loading.value && listState.value.isEmpty()) {
            LoadingBox()
        } else {
            // Any curSeg other than "new" or "active" gets the finished-bookings text.
            if (shown.isEmpty()) {
                OneLineEmpty(
                    if (curSeg == "new") {
                        tr(
                            "No new bookings",
                            "নতুন কোনো বুকিং নেই"
                        )
                    } else {
                        if (curSeg == "active") {
                            tr(
                                "No confirmed bookings",
                                "নিশ্চিত কোনো বুকিং নেই"
                            )
                        } else {
                            tr(
                                "Nothing finished yet",
                                "এখনো শেষ হওয়া কোনো বুকিং নেই"
                            )
                        }
                    }
                )
            } else {
                for (appointment in shown) {
                    // Null parts are dropped before joining. A serial of 0 or less is left out, so
                    // the subtitle reads e.g. "date · Serial #12 · status".
                    val parts: List<String?> = listOf(
                        Rules.formatDate(appointment.date),
                        if (appointment.serial > 0) {
                            "${tr(
                                "Serial #",
                                "সিরিয়াল নং "
                            )}${num(appointment.serial)}"
                        } else {
                            null
                        },
                        statusLabel(appointment.status, appointment.autoClosed)
                    )
                    val subtitle: String = parts.filterNotNull().joinToString(" · ")
                    // A blank otherName is shown as "Deleted account".
                    PaneRow(
                        if (appointment.otherName.isBlank()) tr(
                            "Deleted account",
                            "মুছে ফেলা অ্যাকাউন্ট"
                        ) else appointment.otherName,
                        subtitle,
                        selected?.id == appointment.id,
                        {
                            // Selection is matched by id, so the highlight survives the list being
                            // rebuilt with new objects.
                            selId.value = appointment.id
                        }
                    )
                }
            }
        }
    }
}
