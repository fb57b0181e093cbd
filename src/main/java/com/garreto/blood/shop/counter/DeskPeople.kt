package com.garreto.blood.shop.counter

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/**
 * Staff roster with per-person PIN checks. The roster is sealed in one vault blob;
 * per staff PIN-lockout counters live in their own blob so a killed app can't reset them.
 * The UI renders [list] and the statuses from [check].
 */
class DeskPeople(
    private val vault: PinVault,
    private val sealer: DeskSealer,
    private val now: () -> Long = { System.currentTimeMillis() },
    private val mono: () -> Long = now,
) {
    private val mutex = Mutex()
    @Volatile private var epoch = 0                           // bumped by clear so a check in flight can see the wipe
    private var rows: List<Row> = emptyList()                 // cleartext in RAM only, after unseal
    private var locks: Map<String, Lock> = emptyMap()
    private val monoUntil = HashMap<String, Long>()           // RAM-only countdown: closing the screen can't bank time
    private val _list = MutableStateFlow<List<DeskPerson>>(emptyList())
    /** Roster for the chooser. */
    val list: StateFlow<List<DeskPerson>> = _list.asStateFlow()

    class Row(val p: DeskPerson, val wrapped: DeskWrapped?)
    data class Lock(val fails: Int = 0, val until: Long = 0, val blockedVer: Long? = null)

    // ── persistence ───────────────────────────────────────────────────────────
    private fun parseLocks(s: String?): Map<String, Lock> = runCatching {
        if (s == null) return emptyMap()
        val o = JSONObject(s); val out = LinkedHashMap<String, Lock>()
        for (k in o.keys()) o.getJSONObject(k).let {
            // Negative counts or times on disk are clamped to 0. Malformed JSON loads as no locks.
            out[k] = Lock(it.optInt("fails").coerceAtLeast(0), it.optLong("until").coerceAtLeast(0),
                if (it.isNull("blockedVer")) null else it.optLong("blockedVer"))
        }
        out
    }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
        .getOrDefault(emptyMap())
    private fun locksJson(m: Map<String, Lock>): String = JSONObject().apply {
        for ((k, v) in m) put(k, JSONObject().put("fails", v.fails).put("until", v.until)
            .put("blockedVer", v.blockedVer ?: JSONObject.NULL))
    }.toString()
    private fun parseRows(json: String): List<Row> = runCatching {
        val a = JSONArray(json)
        (0 until a.length()).map { a.optJSONObject(it) }.filterNotNull().map { o ->
            val w = if (o.isNull("wrapped")) null else DeskWrapped.of(o.optJSONObject("wrapped"))
            Row(DeskPerson(
                staffId = o.optString("staffId"), name = o.optString("name"), set = o.optString("set"),
                perms = (o.optJSONArray("perms")?.let { p -> (0 until p.length()).map(p::optString) }) ?: emptyList(),
                maxDiscountPct = o.optInt("maxDiscountPct"), owner = o.optBoolean("owner"),
                keyVer = o.optLong("keyVer"), hasKey = w != null),
                w)
        }.filter { it.p.staffId.isNotBlank() }
    }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
        .getOrElse { emptyList() }
    private fun rowsJson(r: List<Row>): String = JSONArray(r.map { row ->
        JSONObject().put("staffId", row.p.staffId).put("name", row.p.name).put("set", row.p.set)
            .put("perms", JSONArray(row.p.perms)).put("maxDiscountPct", row.p.maxDiscountPct)
            .put("owner", row.p.owner).put("keyVer", row.p.keyVer).put("wrapped", row.wrapped?.json() ?: JSONObject.NULL)
    }).toString()

    // The roster is written before the locks and the steps short-circuit. A seal that returns null
    // fails the save without writing either blob.
    private fun save(r: List<Row>, l: Map<String, Lock>): Boolean =
        sealer.seal(rowsJson(r))?.let { vault.write(PEOPLE, it) == true } == true &&
            vault.write(LOCKS, locksJson(l)) == true

    /** Clamp persisted lockouts to the policy so a changed policy (or garbage on disk)
     *  can't strand anyone. Returns true if anything changed (caller persists). */
    private fun settle(t: Long): Boolean {
        var ch = false
        val next = locks.mapValues { (_, lk) ->
            val c = lockout(lk.fails).waitMs
            // A wait is cut back to what the current curve allows for that fail count. For
            // example, with 6 fails the cap is 60s, so an until 10 minutes ahead becomes t+60s.
            // Below 5 fails the cap is 0, so any future until collapses to t.
            if (lk.until - t > c) { ch = true; lk.copy(until = t + c) } else lk
        }
        locks = next; return ch
    }

    /** Worst of the persisted wall clock and this session's monotonic clock: a monotonic
     *  reading can only ever extend the wait. */
    private fun waitLeft(sid: String, lk: Lock?, t: Long): Long {
        // monoUntil is read against mono(), not now(), so moving the wall clock back cannot
        // shorten a wait set in this session.
        val byMono = monoUntil[sid]?.let { it - mono() } ?: 0L
        return maxOf((lk?.until ?: 0L) - t, byMono, 0L)
    }

    // ── operations ────────────────────────────────────────────────────────────
    /** Replace the roster from the server's offers (a staff whose key version changed
     *  since a block gets fresh lockout counters). Staff missing from the offers are
     *  dropped. If saving fails, nothing in memory changes. */
    suspend fun apply(offers: JSONArray): Boolean = mutex.withLock {
        val rr = ArrayList<Row>(); val ll = HashMap<String, Lock>()
        for (i in 0 until offers.length()) {
            val o = offers.optJSONObject(i) ?: continue
            val sid = o.optString("staffId")
            if (sid.isBlank() || rr.any { it.p.staffId == sid }) continue   // first wins
            val kv = o.optLong("keyVer")
            var lock = locks[sid] ?: Lock()
            // A block applies only to the key version it was set at. A new keyVer from the server
            // starts the staff's counters and countdown from zero.
            if (lock.blockedVer != null && lock.blockedVer != kv) { lock = Lock(); monoUntil.remove(sid) }
            // While still blocked at the same key version, the offered bundle is discarded, so
            // check keeps returning Blocked.
            val keep = lock.blockedVer != null && lock.blockedVer == kv   // still blocked at this key version: no bundle
            val w = if (keep) null else DeskWrapped.of(o.optJSONObject("wrapped"))
            // Names are trimmed, blank perms are dropped and the discount is clamped to 0..100.
            rr += Row(DeskPerson(sid, o.optString("name").trim(), o.optString("set"),
                (o.optJSONArray("perms")?.let { a -> (0 until a.length()).map(a::optString).filter(String::isNotBlank) }) ?: emptyList(),
                o.optInt("maxDiscountPct").coerceIn(0, 100), o.optBoolean("owner"), kv,
                w != null),
                w)
            // Only non-default locks are stored, so a clean staff has no entry in the locks blob.
            if (lock != Lock()) ll[sid] = lock
        }
        // Memory is assigned only after both blobs save, so a failed save leaves the old roster
        // and locks in place.
        if (!save(rr, ll)) return@withLock false
        // Countdowns are dropped for staff no longer in the locks map, which includes staff
        // removed from the roster.
        rows = rr; locks = ll; monoUntil.keys.retainAll(ll.keys); publish(); true
    }

    suspend fun check(staffId: String, pin: String): DeskCheck = mutex.withLock {
        // Unknown and blocked staff return before any counter or timer is touched.
        val row = rows.firstOrNull { it.p.staffId == staffId } ?: return@withLock DeskCheck.Gone
        val wrapped = row.wrapped ?: return@withLock DeskCheck.Blocked
        val t = now()
        if (settle(t)) vault.write(LOCKS, locksJson(locks))
        val lk = locks[staffId] ?: Lock()
        val left = waitLeft(staffId, lk, t)
        // An attempt made during a wait is refused without counting as a fail.
        if (left > 0) { publish(); return@withLock DeskCheck.Wait(left) }
        // Count the attempt BEFORE unwrapping so a kill mid-derive still costs it.
        val fails = lk.fails + 1
        // The new count is written before the unwrap. If that write fails, the PIN is never tried,
        // so a failing vault can't hand out free guesses.
        var nl = locks + (staffId to lk.copy(fails = fails))
        if (vault.write(LOCKS, locksJson(nl)) != true) return@withLock DeskCheck.Broken
        locks = nl
        val gen = epoch
        val raw = withContext(Dispatchers.Default) { DeskKey.unwrap(pin, staffId, wrapped) }
        if (gen != epoch) return@withLock DeskCheck.Gone
        if (raw != null) {
            locks = locks - staffId; monoUntil.remove(staffId); vault.write(LOCKS, locksJson(locks))
            publish()
            val day = row.p.copy(fails = 0, until = 0L)   // the lockout ended
            return@withLock DeskCheck.Ok(day, raw)
        }
        val out = lockout(fails)
        if (out.drop) {
            val next = ArrayList<Row>()
            for (r in rows) next += if (r.p.staffId == staffId) Row(r.p.copy(hasKey = false), null) else r
            val l2 = locks + (staffId to Lock(fails, 0, row.p.keyVer))
            // The roster changes only if both blobs save, but the block is kept in RAM either way.
            if (save(next, l2)) rows = next
            locks = l2; monoUntil.remove(staffId); publish()
            return@withLock DeskCheck.Blocked
        }
        val until = if (out.waitMs > 0) t + out.waitMs else 0L
        nl = locks + (staffId to Lock(fails, until))
        locks = nl
        if (out.waitMs > 0) monoUntil[staffId] = mono() + out.waitMs else monoUntil.remove(staffId)
        vault.write(LOCKS, locksJson(locks))
        publish()
        // Second value is attempts left before the block, e.g. 7 fails → 3.
        DeskCheck.Wrong(out.waitMs, DROP_AT - fails)
    }

    suspend fun drop(staffId: String) = mutex.withLock {
        val nr = rows.filterNot { it.p.staffId == staffId }; val nl = locks - staffId
        if (save(nr, nl)) { rows = nr; locks = nl; monoUntil.remove(staffId); publish() }
    }

    /** Wipe both blobs and forget the roster and lockouts in RAM. */
    fun clear() { epoch++; vault.write(PEOPLE, null); vault.write(LOCKS, null); rows = emptyList(); locks = emptyMap(); monoUntil.clear(); publish() }

    /** Load the roster and lockouts from the vault; a roster that can't be opened loads as empty. */
    fun load() {
        val blob = vault.read(PEOPLE)
        rows = blob?.let(sealer::open)?.let(::parseRows) ?: emptyList()
        locks = parseLocks(vault.read(LOCKS))
        if (settle(now())) vault.write(LOCKS, locksJson(locks))
        publish()
    }

    // Reads the last published snapshot without taking the mutex.
    fun person(staffId: String): DeskPerson? = _list.value.firstOrNull { it.staffId == staffId }

    /** Re-derive Wait rows so countdowns shrink. */
    suspend fun refreshWaits() { mutex.withLock { if (settle(now())) vault.write(LOCKS, locksJson(locks)); publish() } }

    private fun publish() {
        val t = now()
        // Sorted with non-owners first (false sorts before true), then by name ignoring case.
        _list.value = rows.map { row ->
            val lk = locks[row.p.staffId]; val left = waitLeft(row.p.staffId, lk, t)
            // Until is rebuilt as t+left, so a longer monotonic wait extends the shown deadline.
            row.p.copy(hasKey = row.wrapped != null, fails = lk?.fails ?: 0, until = if (left > 0) t + left else 0L)
        }.sortedWith(compareBy({ it.owner }, { it.name.lowercase() }))
    }

    companion object {
        private const val PEOPLE = "people"; private const val LOCKS = "locks"
        const val DROP_AT = 10
        /** Pure, bounded lockout curve: free through 4, 30s doubling to 15m, drop at 10. */
        fun lockout(fails: Int): DeskLockout = when {
            fails >= DROP_AT -> DeskLockout(0, drop = true)
            // Attempts 1-4 cost no wait. From fail 5 the wait doubles: 5→30s, 6→60s, 7→120s,
            // 8→240s, 9→480s. The 15-minute cap only bounds the curve. Reaching DROP_AT blocks the
            // staff instead of waiting.
            fails >= 5       -> DeskLockout(minOf(15 * 60_000L, 30_000L shl (fails - 5)), drop = false)
            else             -> DeskLockout(0, drop = false)
        }
    }
}
