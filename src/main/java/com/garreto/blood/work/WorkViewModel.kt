package com.garreto.blood.work

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// "My Work". Business logic lives HERE via the shared WorkRepository; the Compose
// View only renders state + calls these functions.
//
// Optimistic update: a status write applies to the UI IMMEDIATELY, then the server
// write is confirmed. On failure the optimistic entry is dropped and the error is
// surfaced; on success the summary is refreshed and reloaded from the server.
class WorkViewModel : ViewModel() {

    /**
     * neverEqualPolicy makes every assignment notify Compose, even when the new state equals the
     * old one.
     */
    var ui by mutableStateOf(WorkUiState(), neverEqualPolicy())
        private set

    /** ONE controlled-input load from a server-shaped summary. */
    fun load(s: WorkSummary) {
        val uid = LoginGate.uid.value
        // Each launched result below checks ui.uid against this uid, so a reply that arrives after
        // an account switch is dropped.
        if (ui.uid != uid) ui = WorkUiState(uid = uid)       // account switch → fresh state
        val pro = s.professional
        // Provider info (own chamber days) — skipped for nurses and where there is
        // no professional at all.
        if (pro != null && pro != "nurse") viewModelScope.launch {
            WorkRepository.ownChamberDays()?.let { p ->
                if (ui.uid == uid) ui = ui.copy(provider = p)
            }
        }
        viewModelScope.launch {
            runCatching { WorkRepository.today() }
                .onSuccess { day -> if (ui.uid == uid) ui = ui.copy(live = day, loaded = true, error = null, optimistic = emptyMap()) }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    if (ui.uid == uid) ui = ui.copy(loaded = true, error = userText(e))
                }
        }
    }

    /** Applies a status write at once (optimistic), then confirms against the
     *  server: on success re-fetches so the shared summary reconciles; on failure
     *  drops the optimistic entry and surfaces the error. */
    fun setStatus(u: WorkUnit, status: String, until: Long?, cancelBookings: Boolean = false) {
        // A second write while one is in flight is dropped, not queued.
        if (ui.busyId != null) return                        // one in-flight write at a time
        val uid = ui.uid
        // The optimistic map holds at most one pending (status, until) per unit id; a newer write
        // replaces the older one.
        ui = ui.copy(error = null, busyId = u.id, optimistic = ui.optimistic + (u.id to (status to until)), closeAsk = null, statusError = null)
        viewModelScope.launch {
            val err = runCatching { WorkRepository.setStatus(u, status, until, cancelBookings) }
                .onFailure { if (it is CancellationException) throw it }
                .onSuccess { afterChangeNow() }
                .exceptionOrNull()
            // day_has_bookings → the server asks the owner to confirm closing a day
            // that still has bookings.
            val ask = (err as? ServerError)?.takeIf { it.code == "day_has_bookings" }?.let { u to userText(it) }
            if (err != null && ui.uid == uid) {
                // A pending close confirmation replaces the error text. A chamber day
                // gets its failure inline under its row (errorById); everything else
                // keeps the global error line.
                val msg = if (ask != null) null else userText(err)
                ui = if (u.role == "chamber")
                        // errorById holds a single (id, text) pair, so only the latest chamber
                        // failure shows inline.
                        ui.copy(optimistic = ui.optimistic - u.id, closeAsk = ask, statusError = msg?.let { u.id to it })
                    else ui.copy(error = msg, optimistic = ui.optimistic - u.id, closeAsk = ask)
            }
            // Runs after both success and failure.
            if (ui.uid == uid) ui = ui.copy(busyId = null)   // release the lock
        }
    }

    /** Confirms closing a chamber day that has bookings, cancelling them. */
    fun closeWithBookings() {
        val u = ui.closeAsk?.first ?: return
        ui = ui.copy(closeAsk = null)
        setStatus(u, "closed", null, cancelBookings = true)
    }

    fun dismissCloseAsk() { ui = ui.copy(closeAsk = null) }

    /** Refreshes the shared summary, then reloads from it. A failed refresh
     *  (timeouts included) is ignored; cancellation propagates. */
    private suspend fun afterChangeNow() {
        try {
            WorkRepository.refreshMine()
        } catch (e: Throwable) {
            // A timeout counts as a failed refresh, so load still runs; any other cancellation
            // stops the coroutine.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        load(MyWork.summary.value)
    }

    fun afterChange() {
        viewModelScope.launch { afterChangeNow() }
    }
}
