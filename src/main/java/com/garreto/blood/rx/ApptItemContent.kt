/*
 * Builds the composable for one appointment row in a lazy list. The item at the given index
 * becomes an RxTarget, which is handed to the click and write factories. Both factories are used
 * only when the status is confirmed or completed. Otherwise a click falls back to the optional
 * onOpen callback, or does nothing when onOpen is null. Online appointments add a staff panel, and
 * any change there increments reloadState so the list holder can reload.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.appointment.AdvanceDueTag
import com.garreto.blood.doctor.appointment.StaffOnlinePanel

import kotlin.text.isBlank

/**
 * Renders one appointment row with doctor-side actions.
 */
internal class ApptItemContent(
    private val items: List<RxAppt>,
    private val click: (RxTarget) -> () -> Unit,
    private val onOpen: ((RxTarget) -> Unit)?,
    private val write: (RxTarget) -> () -> Unit,
    private val doctorUid: String?,
    private val reloadState: MutableIntState,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, because items[index] throws otherwise.
        val a = items[index]
        val target = RxTarget(
            appointmentId = a.id,
            name = a.name,
            age = a.fill.age,
            gender = a.fill.gender,
            allergy = a.fill.allergy,
            pregnant = a.fill.pregnant,
            chamberIndex = a.fill.chamberIndex,
            notesKnown = true,
        )
        // Only confirmed or completed appointments can be written for.
        val canWrite = a.status == "confirmed" || a.status == "completed"
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Blank parts are dropped before joining, so a blank formatted date leaves only the
            // chamber with no separator, and two blank parts leave an empty subtitle.
            PatientRow(
                title = a.name.ifBlank { "-" },
                subtitle = listOf(
                    Rules.formatDate(a.date),
                    a.chamber,
                ).filter { !it.isBlank() }.joinToString(" · "),
                tag = a.serial?.let {
                    // The tag appears only when serial is non-null, and both text variants embed
                    // that serial.
                    tr("Serial $it", "\u09b8\u09bf\u09b0\u09bf\u09af\u09bc\u09be\u09b2 ${num(it)}")
                },
                onClick = if (canWrite) click(target)
                         else onOpen?.let { open -> remember(open, target) { { open(target) } } },
                onWrite = if (canWrite) write(target) else null,
            )
            if (a.pay.advanceDue) AdvanceDueTag(a.pay)
            if (a.online) {
                // canSend is false when doctorUid is null. onChanged is remembered, so its lambda
                // stays the same across recompositions, and each call adds one to reloadState.
                StaffOnlinePanel(
                    appointmentId = a.id,
                    status = a.status,
                    date = a.date,
                    mode = a.start,
                    pay = a.pay,
                    onChanged = remember { { reloadState.intValue += 1 } },
                    canSend = doctorUid != null,
                )
            }
        }
    }
}
