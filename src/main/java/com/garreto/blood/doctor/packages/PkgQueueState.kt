/*
 * Holds Compose-observable queue state for a doctor's running packages and runs the package
 * actions against it. refresh or refreshRunning fill data. onOp sends a row operation to the give
 * sheet, to a detach, or to an attach, which may first go through the sale picker. Attach and
 * detach both go through act. It marks busy with a per-row key, then either toasts, bumps PkgNav
 * and calls onChanged, or sets error.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Appointment
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.appointment.QueueChamber
import com.garreto.blood.doctor.appointment.QueueRow
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Live queue state and actions for a doctor's packages. */
@Stable
class PkgQueueState(
    val doctorUid: String?, val owner: Boolean, val onlineOk: Boolean,
    private val scope: CoroutineScope,
    private val toast: (String) -> Unit,
    private val onChanged: () -> Unit,
) {
    /**
     * Replaced as a whole on each refresh, and null until the first one completes.
     */
    var data by mutableStateOf<PkgQueueData?>(null)
    var error by mutableStateOf<String?>(null)
    /**
     * Key of the action in flight, such as "detach:" plus the row id, or null when idle; act sets
     * it and clears it again.
     */
    var busy by mutableStateOf<String?>(null)
    var giving by mutableStateOf<GiveTarget?>(null)
    /**
     * A row waiting for the user to choose among several fitting sales; attach clears it.
     */
    var picking by mutableStateOf<Pair<QueueRow, List<PkgSale>>?>(null)

    suspend fun refresh() {
        // A failed bookings read degrades to no bookings; a failed packages
        // read propagates to the caller.
        val sales = PkgApi.list(doctorUid, "running").items
        val book = try {
            Appointments.list(doctorUid)
        } catch (e: Throwable) {
            // Real cancellation propagates; timeouts degrade like other failures.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            emptyList()
        }
        data = PkgQueueData.of(sales, book)
    }
    /** Running-only refresh for the sale picker: booking keys stay. */
    suspend fun refreshRunning() {
        val running = PkgApi.list(doctorUid, "running").items
        // Reusing the previous keys lets the picker see new sales without re-reading bookings;
        // before any full refresh the keys are an empty map.
        data = PkgQueueData(running, data?.keys ?: emptyMap())
    }

    private fun act(key: String, done: String, block: suspend () -> Unit) {
        scope.launch {
            busy = key
            val result = try {
                block()
                Result.success(Unit)
            } catch (e: Throwable) {
                // Real cancellation propagates; timeouts are reported as errors.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result
                .onSuccess { toast(done); PkgNav.bump(); onChanged() }
                .onFailure { error = userText(it) }
            busy = null
        }
    }

    fun attach(r: QueueRow, s: PkgSale) { picking = null
        act("attach:${r.id}", PkgText.attached()) {
            // A walk-in row's id goes in the second id slot with the first null; a booked row is
            // the reverse.
            PkgApi.attach(doctorUid, s.id,
                if (r.walkin) null else r.id, if (r.walkin) r.id else null)
        }
    }

    fun onOp(op: PkgOp, c: QueueChamber, r: QueueRow) {
        error = null
        when (op) {
            // A chamber date of 0 or less falls back to today, and a serial of 0 or less becomes
            // null; the last argument is "queue" here and "bookings" in give.
            PkgOp.GIVE -> giving = GiveTarget(
                if (r.walkin) null else r.id,
                if (r.walkin) r.id else null,
                r.name,
                if (c.date > 0) c.date else PkgLogic.todayMs(),
                r.serial?.takeIf { it > 0 }, c.label, !r.walkin, "queue")
            PkgOp.DETACH -> act("detach:${r.id}", PkgText.detached()) {
                PkgApi.detach(doctorUid, if (r.walkin) null else r.id,
                    if (r.walkin) r.id else null)
            }
            PkgOp.ATTACH -> {
                // With no fitting sale nothing happens, exactly one attaches at once, and two or
                // more open the picker.
                val ok = data?.fitting(r.id, r.walkin).orEmpty()
                if (ok.size == 1) attach(r, ok.first())
                else if (ok.size > 1) picking = r to ok
            }
        }
    }

    fun give(a: Appointment) { error = null
        // An appointment is always treated as booked, so only the first id slot is filled and the
        // booked flag is true.
        giving = GiveTarget(a.id, null, a.otherName, a.date,
            a.serial?.takeIf { it > 0 }, a.chamberLabel, true, "bookings")
    }
    /** Give-sheet done callback: closes the sheet and shows the failure, if any. */
    fun given(err: String?) { giving = null; error = err; onChanged() }
}
