/*
 * Shows today's patient queue and layers the tab's dialogs over it. Each dialog is driven by a
 * MutableState that the caller owns. When a dialog finishes, it clears its own state, and after
 * most changes it increments `reload` so the caller can refetch. The fee, removal and walk-in
 * dialogs all share `errorMsg`, and only removal uses `busy`.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AskFirstDialog
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.doctor.packages.PkgQueueDialogs
import com.garreto.blood.doctor.packages.PkgQueueState
import com.garreto.blood.invoice.ChamberFeeDialog
import com.garreto.blood.invoice.FeeChamber
import com.garreto.blood.rx.PatientHistoryFor
import com.garreto.blood.rx.RxTarget
import com.garreto.blood.rx.RxWriteFor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own: every constructor value comes from the caller, and `invoke` only
 * reads and writes those values.
 */
internal class TodayPatientsTab5(private val two: Boolean, private val queue: @Composable ((Modifier) -> Unit), private val pickedRow: Pair<QueueChamber, com.garreto.blood.doctor.appointment.QueueRow>?, private val pq: PkgQueueState?, private val onMakeType: () -> Unit, private val chamberKey: String, private val doctorUid: String, private val paneRow: Pair<QueueChamber, com.garreto.blood.doctor.appointment.QueueRow>?, private val canWrite: Boolean, private val detail: @Composable ((QueueChamber, com.garreto.blood.doctor.appointment.QueueRow, String?) -> Unit), private val shownError: String?, private val picked: MutableState<Pair<QueueChamber, com.garreto.blood.doctor.appointment.QueueRow>?>, private val writing: MutableState<RxTarget?>, private val reload: MutableIntState, private val history: MutableState<RxTarget?>, private val fee: MutableState<Pair<QueueChamber, com.garreto.blood.doctor.appointment.QueueRow>?>, private val feeChambers: MutableState<List<FeeChamber>>, private val removing: MutableState<Pair<QueueChamber, com.garreto.blood.doctor.appointment.QueueRow>?>, private val scope: CoroutineScope, private val busy: MutableState<String?>, private val errorMsg: MutableState<String?>, private val adding: MutableState<Boolean>, private val places: MutableState<List<String>>, private val walkinAt: MutableState<String?>){

    @Composable
    operator fun invoke() {
        // With `two`, the queue and `paneRow`'s detail are handed to the side-by-side content.
        // Otherwise the queue fills the screen and the picked row opens as a full-screen dialog.
        if (two) {
            BoxWithConstraints(Modifier.fillMaxSize()) {
                TodayPatientsTabBoxContent(queue, paneRow, canWrite, detail, shownError)
            }
        } else {
            queue(Modifier.fillMaxSize())
            val pr = pickedRow
            if (pr != null) {
                val chamber = pr.first; val row = pr.second
                // Dismissing the detail clears `picked`, which removes this dialog on the next
                // composition.
                FullScreenDialog({ picked.value = null }, false) {
                    detail(chamber, row, shownError)
                }
            }
        }
        // Closing the writer always increments `reload`, even if nothing was saved; closing
        // history does not.
        writing.value?.let { target -> RxWriteFor(target, { writing.value = null; reload.intValue++ }) }
        history.value?.let { target -> PatientHistoryFor(target, canWrite, { history.value = null }) }
        fee.value?.let { (chamber, r) ->
            // Only a chamber with a set fee prefills the amount; Latin and Bengali digits are kept.
            val fee0 = run {
                // A chamber with no matching entry gives an empty prefill. For example, a fee of
                // "৳ 500" becomes "500".
                val d = feeChambers.value.firstOrNull { it.chamberKey == chamber.chamberKey }
                if (d == null || d.noFee) null
                else d.fee?.filter { it.isDigit() || it in '০'..'৯' }
            }.orEmpty()
            // Only "again" maps to "followup"; any other value, null included, maps to "new".
            val kind = if (r.feeKind == "again") "followup" else "new"
            // An amount is passed only when the row has a fee kind.
            val amount = if (r.feeKind == null) null else r.fee
            // Walk-ins send no patient id and pass their row id as `completeId`. Booked patients
            // send their id as `patientId` together with their advance.
            if (r.walkin) {
                ChamberFeeDialog(patientId = null, walkinName = r.name, chamberKey = chamber.chamberKey, date = chamber.date, doctorUid = doctorUid,
                    prefill = fee0, completeId = r.id, feeKind = kind, amount = amount,
                    onDone = { fee.value = null; reload.intValue++ })
            } else ChamberFeeDialog(patientId = r.id, walkinName = r.name, chamberKey = chamber.chamberKey, date = chamber.date, doctorUid = doctorUid,
                prefill = fee0, advance = r.advance, feeKind = kind, amount = amount,
                onDone = { fee.value = null; reload.intValue++ })
        }
        // `k` ties the busy flag to this operation and row, so the dialog shows progress only for
        // its own removal.
        removing.value?.let { (chamber, r) ->
            val k = QueueBusy.key(TodayOp.REMOVE, chamber, r)
            AskFirstDialog(
                TodayText.removeAsk(r.name.ifBlank { tr("Deleted account", "মুছে ফেলা অ্যাকাউন্ট") }), TodayText.removeWalkin(), TodayText.keep(),
                busy.value == k, errorMsg.value, "today_remove",
                { scope.launch { removing.value = null; busy.value = k; errorMsg.value = null
                    // `runCatching` catches any failure, so `busy` is reset on both outcomes. Only
                    // a success increments `reload`.
                    runCatching { updateAppointment(doctorUid, r.id, r.dateMs, "cancelDoc", "Phone & walk-in added") }
                        .onSuccess { reload.intValue++ }
                        .onFailure { errorMsg.value = TodayText.removeFailed() }
                    busy.value = null } },
                { removing.value = null })
        }
        // Package queue dialogs, while a package queue is active.
        pq?.let { PkgQueueDialogs(it, onMakeType) }
        // Walk-in entry, defaulting to the current chamber.
        if (adding.value) WalkinAddDialog(
            places.value, walkinAt.value ?: chamberKey,
            { adding.value = false },
            { name, phone, date ->
                runCatching { addManualWalkin(doctorUid, date, name, phone) }.onSuccess { reload.intValue++ }
                    .onFailure { errorMsg.value = tr("Could not add walk-in", "ওয়াক-ইন যোগ করা যায়নি") }
                // The dialog closes on success or failure; a failure leaves its message in
                // `errorMsg`.
                adding.value = false })
    }
}
