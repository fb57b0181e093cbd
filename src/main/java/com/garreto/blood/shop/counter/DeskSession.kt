/*
 * DeskSession tracks who is signed in at the counter desk, which PIN pad is open, a status note
 * and any pending approval request, and exposes each of them as a flow. A correct PIN opens a
 * local session. When the device is online, a server unlock then signs a message with that
 * person's key, signs in with the returned token and marks the session online. A mutex makes the
 * unlock handshake wait for lock, ended and reset, and makes them wait for it. Roster changes,
 * server errors and idle time end the session through lock or forget. Approval requests suspend on
 * a deferred that approve, keep or cancelAsk completes.
 */
package com.garreto.blood.shop.counter

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

class DeskSession(
    val people: DeskPeople,
    private val deps: DeskDeps,
    private val device: () -> DeskDevice?,
) {
    companion object {
        /**
         * These use the same units as deps.ticks(). idleCheck locks after IDLE_MS with no
         * activity. An unlock failure with an unrecognised code makes netBack wait RETRY_MS before
         * it tries again.
         */
        const val IDLE_MS = 600_000L
        const val RETRY_MS = 60_000L
        const val REASON_LOCK = "lock"
        const val REASON_SWITCH = "switch"
        const val REASON_IDLE = "idle"
    }

    private val _who = MutableStateFlow<DeskWho?>(null)
    val who: StateFlow<DeskWho?> = _who.asStateFlow()
    val pinFor = MutableStateFlow<String?>(null)
    val note = MutableStateFlow<String?>(null)
    val opening = MutableStateFlow(false)
    val asking = MutableStateFlow<DeskAsk?>(null)
    /**
     * Holds the deferred for the one open request. ask replaces it, so at most one caller is
     * waiting at a time.
     */
    private var askAnswer: CompletableDeferred<DeskAnswer?>? = null
    private var retryAt = 0L
    private var lastActive = 0L
    /**
     * This offset is added to deps.now() to estimate server time. For example, if the server
     * reports 1_000_500 while the local clock reads 1_000_000, skewMs becomes 500.
     */
    @Volatile var skewMs = 0L
    @Volatile var closing = false
        private set
    @Volatile var unlocking = false
        private set
    private val mutex = Mutex()

    fun serverNow(): Long = deps.now() + skewMs

    fun learnServerTime(t: Long) {
        // Zero or negative server times are ignored, so the previous skew stays.
        if (t > 0L) skewMs = t - deps.now()
    }

    /**
     * Records the tick that idleCheck measures idle time from.
     */
    fun activity() { lastActive = deps.ticks() }

    suspend fun pick(staffId: String) {
        // Waits are refreshed first, so the blocked flag checked below is current; an unknown
        // staff id changes nothing.
        people.refreshWaits()
        val person = people.person(staffId) ?: return
        note.value = if (person.blocked) DeskText.blocked(person.name) else null
        pinFor.value = if (person.blocked) null else staffId
        activity()
    }

    fun back() {
        pinFor.value = null
        note.value = null
    }

    suspend fun enter(pin: String): DeskCheck {
        val id = pinFor.value ?: return DeskCheck.Gone
        // This is read before the check and is empty when the id is not in the roster.
        val name = people.person(id)?.name ?: ""
        val r = people.check(id, pin)
        // An Ok result opens an offline session. If the network is up, it then tries the server
        // unlock with opening raised, so netBack does not start a second one. Results other than
        // Ok, Blocked and Gone leave the PIN pad open.
        when (r) {
            is DeskCheck.Ok -> {
                pinFor.value = null
                note.value = null
                _who.value = DeskWho(r.person, r.key, false, null, null)
                activity()
                if (deps.online()) {
                    opening.value = true
                    try { serverUnlock() } finally { opening.value = false }
                }
            }
            DeskCheck.Blocked -> {
                pinFor.value = null
                note.value = DeskText.blocked(name)
            }
            DeskCheck.Gone -> {
                pinFor.value = null
                note.value = DeskText.gone(name)
            }
            else -> Unit
        }
        return r
    }

    suspend fun applyPeople(list: JSONArray): Boolean {
        val changed = people.apply(list)
        val w = _who.value ?: return changed
        val person = people.person(w.staffId)
        // A signed-in person who left the roster is locked out. A changed keyVer also locks them,
        // and reopens their PIN pad unless they are now blocked. Each note is set after lock
        // because lock clears note.
        if (person == null) {
            lock()
            note.value = DeskText.gone(w.person.name)
        } else if (person.keyVer != w.person.keyVer) {
            lock()
            pinFor.value = if (person.blocked) null else w.staffId
            note.value = DeskText.keyOld(w.person.name)
        }
        return changed
    }

    internal suspend fun peopleForTest(list: JSONArray): Boolean = applyPeople(list)

    suspend fun serverUnlock(): Boolean = mutex.withLock {
        unlockLocked()
    }

    suspend fun refreshPeople(): Boolean {
        val res = try {
            deps.people()
        } catch (e: Throwable) {
            // Plain cancellation propagates. Timeouts and any other failure count as a failed
            // fetch, so the method returns false.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        } ?: return false
        val arr = res.optJSONArray("people") ?: return false
        return applyPeople(arr)
    }

    private suspend fun unlockLocked(): Boolean {
        val w = _who.value ?: return false
        if (w.online) return true
        val dev = device() ?: return false
        // At most two attempts are made. The second happens only after a clock_skew refusal that
        // carries a server time, so the message is re-signed with a corrected timestamp.
        for (attempt in 0..1) {
            try {
                // Server time in seconds is part of the signed message.
                val t = serverNow() / 1000
                val msg = DeskKey.unlockMessage(t, dev.deviceId, w.staffId)
                val res = deps.unlock(w.staffId, t, w.sign(msg))
                val token = res.optString("token")
                // A blank token is turned into a DeskApiError, so it goes through the same catch
                // and onUnlockError path as a server refusal.
                if (token.isBlank()) throw DeskApiError(0, null, DeskText.notNow())
                val conn = deps.signIn(token)
                unlocking = true
                val me = try {
                    // fall back to the unlock answer when the profile call fails or has no staff id
                    val meJson = try {
                        deps.me()
                    } catch (e: Throwable) {
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        res
                    }
                    DeskMe.of(meJson, dev).let { parsed ->
                        if (parsed.staffId.isBlank()) DeskMe.of(res, dev) else parsed
                    }
                } finally {
                    unlocking = false
                }
                val cur = _who.value
                // Identity comparison: lock, forget or a new PIN entry replaces the DeskWho
                // object, so a session ended during the handshake fails this test.
                if (cur === w) {
                    _who.value = w.with(true, me, conn)
                    deps.enterWork(me.membership())
                    // Clearing retryAt lets a later netBack retry immediately.
                    retryAt = 0
                    return true
                }
                // screen moved to someone else mid-handshake — put everything back
                try {
                    deps.lock(REASON_LOCK)
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                }
                try {
                    deps.signOut()
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                }
                return false
            } catch (e: DeskApiError) {
                if (e.code == "clock_skew" && e.serverTime > 0L && attempt == 0) {
                    learnServerTime(e.serverTime)
                    continue
                }
                onUnlockError(w, e)
                return false
            }
        }
        return false
    }

    private suspend fun onUnlockError(w: DeskWho, e: DeskApiError) {
        // Each known code ends the session with a matching note. Any other code keeps the offline
        // session and schedules the next retry for RETRY_MS from now.
        when (e.code) {
            "biz_closed" -> forget(DeskText.bizClosed())
            // stale key: re-fetch the roster and reopen the PIN pad if the person is still allowed
            "desk_key_old" -> {
                forget(DeskText.keyOld(w.person.name))
                refreshPeople()
                // The PIN pad reopens only if the refreshed roster still has the person and they
                // are not blocked.
                people.person(w.staffId)?.takeIf { !it.blocked }?.let { pinFor.value = w.staffId }
            }
            "desk_person_gone" -> {
                // The person is dropped locally before the refresh, so the note applies even if
                // the refresh fails.
                people.drop(w.staffId)
                forget(DeskText.gone(w.person.name))
                refreshPeople()
            }
            "device_revoked" -> forget(null)
            else -> retryAt = deps.ticks() + RETRY_MS
        }
    }

    /** The network is back: retry the server unlock once it is due. */
    suspend fun netBack() {
        val w = _who.value ?: return
        // Nothing happens with no session, an already online session, an unlock in progress or no
        // network.
        if (w.online || opening.value || !deps.online()) return
        if (deps.ticks() < retryAt) return
        serverUnlock()
    }

    suspend fun lock(reason: String = REASON_LOCK) {
        val w = _who.value
        pinFor.value = null
        note.value = null
        if (w == null) return
        // clear the screen first, then tell the server
        _who.value = null
        cancelAsk()
        deps.enterWork(null)
        mutex.withLock {
            // only tell the server if the session was opened online
            if (w.online && deps.online()) {
                // closing is raised only while the server lock call is running.
                closing = true
                try {
                    try {
                        deps.lock(reason)
                    } catch (e: Throwable) {
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    }
                } finally {
                    closing = false
                }
            }
            try {
                deps.signOut()
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }
    }

    /**
     * Unlike lock, this does not tell the server to lock and does not take the mutex itself. The
     * callers shown here already hold it.
     */
    private suspend fun forget(line: String?) {
        _who.value = null
        pinFor.value = null
        note.value = line
        cancelAsk()
        deps.enterWork(null)
        try {
            deps.signOut()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    suspend fun ended() {
        mutex.withLock {
            // The ended note appears only when a session was actually open.
            if (_who.value != null) forget(DeskText.ended())
        }
    }

    suspend fun reset() {
        mutex.withLock {
            forget(null)
        }
        note.value = null
        people.clear()
    }

    suspend fun idleCheck() {
        // For example, with lastActive at 0 and ticks at 600_000, an open session is locked. With
        // no session, an open PIN pad is closed instead.
        if (deps.ticks() - lastActive < IDLE_MS) return
        when {
            _who.value != null -> lock(REASON_IDLE)
            pinFor.value != null -> back()
        }
    }

    /**
     * Candidates must have a key and must not be the person currently signed in. An owner always
     * qualifies. Anyone else must cover pct and hold the tick permission, and a null requirement
     * is skipped. For example, a request with pct 15 excludes someone whose maxDiscountPct is 10.
     */
    fun approvers(a: DeskAsk): List<DeskPerson> =
        people.list.value.filter { p ->
            p.hasKey && p.staffId != _who.value?.staffId &&
                (p.owner || ((a.pct == null || p.maxDiscountPct >= a.pct) &&
                    (a.tick == null || p.perms.contains(a.tick))))
        }

    suspend fun ask(a: DeskAsk): DeskAnswer? {
        // Any earlier request is completed with null before this one replaces it.
        cancelAsk()
        val d = CompletableDeferred<DeskAnswer?>()
        askAnswer = d
        asking.value = a
        return d.await()
    }

    suspend fun approve(staffId: String, pin: String): DeskCheck {
        val a = asking.value ?: return DeskCheck.Gone
        // Only someone who is an approver for the current request may answer it.
        if (approvers(a).none { it.staffId == staffId }) return DeskCheck.Gone
        val r = people.check(staffId, pin)
        if (r is DeskCheck.Ok) {
            finishAsk(DeskAnswer(DeskApprover(r.person, r.key)))
        }
        return r
    }

    fun keep() {
        val a = asking.value
        // Keeping is allowed only when the request permits it, and the answer carries no approver.
        if (a != null && a.canKeep) finishAsk(DeskAnswer(null, true))
    }

    fun cancelAsk() = finishAsk(null)

    /**
     * asking is cleared first so the prompt closes. The deferred is detached before completion, so
     * a second call completes nothing.
     */
    private fun finishAsk(answer: DeskAnswer?) {
        asking.value = null
        val d = askAnswer
        askAnswer = null
        d?.complete(answer)
    }

    /** Asks a local approver to confirm an over-limit discount and returns the
     *  signed approval, or null when nobody approved. */
    suspend fun approveOnline(
        orderRef: String, pct: Double, mode: Int, screenSig: String?,
    ): JSONObject? {
        // The percentage is rounded up after subtracting a tiny margin. For example, 12.0000000001
        // becomes 12 and 12.3 becomes 13, and the result is clamped to 0..100.
        if (!DeskKey.validRef(screenSig)) return null
        val w = _who.value ?: return null
        val dev = device() ?: return null
        val a = DeskAsk(
            pct = kotlin.math.ceil(pct - 1e-9).toInt().coerceIn(0, 100),
            reason = DeskText.overLimit(pct, w.name, mode),
        )
        val answer = ask(a) ?: return null
        val approver = answer.approver ?: return null
        // The signature covers server-time seconds, the device id, the signed-in staff id, the
        // order ref and the screen signature.
        val t = serverNow() / 1000
        return JSONObject()
            .put("staffId", approver.person.staffId)
            .put("t", t)
            .put("sig", approver.sign(DeskKey.approveOnlineMessage(t, dev.deviceId, w.staffId, orderRef, screenSig!!)))
    }
}
