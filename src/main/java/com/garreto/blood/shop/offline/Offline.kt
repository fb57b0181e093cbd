/*
 * Keeps one OfflineEngine per scope (a user or desk uid, a kind and a bizId), keeps the list of
 * scopes in SharedPreferences as JSON, and mirrors each engine's status into `statuses` for the
 * UI. Every engine lookup goes through engineOf. It builds the engine under a mutex on first use
 * and starts a collector that copies the engine's status flow into `_statuses`. init must run
 * first: until it does, engineOf throws "not_ready" and the prefs-based calls return early. Logout
 * closes every engine, while forgetting an account or a PIN wipe also removes data and scopes.
 * bearerToken supplies the Firebase ID token for write calls.
 */
package com.garreto.blood.shop.offline

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import com.garreto.blood.account.DemoLogin
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.Features
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.tr
import com.garreto.blood.invoice.Invoice
import com.garreto.blood.invoice.InvoiceFeatures
import com.garreto.blood.notify.Notifier
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.tasks.await
import org.json.JSONArray
import org.json.JSONObject

object Offline {

    /**
     * Application context, set once by init. While it is null, engine creation fails and the
     * prefs-backed calls do nothing.
     */
    private var app: Context? = null
    /**
     * When this is null or returns null, engines are built with RealDeps instead.
     */
    @Volatile var depsFactory: ((Context) -> OfflineDeps?)? = null
    @Volatile var thermalPrint: ((offline: OfflineEngine?, receipt: OffReceipt?, order: Invoice?, cfg: OffBiz?) -> String?)? = null

    /**
     * Both maps are keyed by OffScope.key. `collectors` holds the job that copies each engine's
     * status into `_statuses`.
     */
    private val engines = ConcurrentHashMap<String, OfflineEngine>()
    private val collectors = HashMap<String, Job>()
    private val engineLock = Mutex()

    /**
     * Because the scope uses a SupervisorJob, a failing background sync does not cancel sibling
     * jobs.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Read by useLocal, afterRecord and summary. `forceLocal` routes registered scopes to local
     * storage even while online, and closeAll resets it.
     */
    val online = MutableStateFlow(true)

    val forceLocal = MutableStateFlow(false)

    const val DESK_PREFIX = "desk:"

    private val _scopes = MutableStateFlow<List<OffScope>>(emptyList())
    val scopes: StateFlow<List<OffScope>> = _scopes.asStateFlow()
    /**
     * Holds only statuses whose `registered` flag is true, keyed by scope key.
     */
    internal val _statuses = MutableStateFlow<Map<String, OfflineStatus>>(emptyMap())
    val statuses: StateFlow<Map<String, OfflineStatus>> = _statuses.asStateFlow()

    /**
     * With neverEqualPolicy, writing the same value again still counts as a change to observers.
     */
    val desk: MutableState<String?> = mutableStateOf(null, neverEqualPolicy())
    /**
     * A non-null result makes the desk book take priority over any login uid in bookUid, and it
     * drives isDesk and shopStore.
     */
    @Volatile var deskBook: () -> String? = { null }
    @Volatile var deskSigner: () -> OffSigner? = { null }
    @Volatile var onPeople: (JSONArray) -> Unit = {}
    @Volatile var askApproval: suspend (OffNeeds) -> OffApproval? = { null }

    // Like runCatching, but lets coroutine cancellation through (timeouts are still caught).
    private inline fun <T> catching(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (t: Throwable) {
            // Timeouts are a subclass of cancellation, so they are turned into failures here while
            // every other cancellation is rethrown.
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            Result.failure(t)
        }

    /**
     * The desk book wins, then the explicit login, then the signed-in user. For example,
     * deskBook() = "desk:9" with login "u1" gives "desk:9".
     */
    fun bookUid(login: String? = null): String? =
        deskBook() ?: login ?: currentUid()

    /**
     * The lock covers the lookup and the creation, so concurrent callers for one key share a
     * single engine. open() runs on every lookup, outside the lock.
     */
    private suspend fun engineOf(s: OffScope): OfflineEngine {
        val ctx = app ?: throw OffError("not_ready", OfflineText.notReady())
        val uid = s.uid; val key = s.key
        val e = engineLock.withLock {
            engines[key] ?: run {
                val made = OfflineEngine(ctx, s.kind, s.bizId, uid, (depsFactory)?.invoke(ctx) ?: RealDeps(ctx, s.shop), s.shop).also { it.setDemo(DemoLogin.isDemo(uid)) }
                // Any job left over for this key is cancelled so two collectors never feed the
                // same map entry.
                collectors[key]?.cancel()
                // When an engine reports itself unregistered, its key is removed from the status
                // map instead of being stored.
                collectors[key] = scope.launch { made.status.collect { st ->
                    _statuses.update { m -> if (st.registered) m + (key to st) else m - key }
                } }
                engines.putIfAbsent(key, made) ?: made
            }
        }
        e.open(); return e
    }

    /**
     * For every scope of the uid, this stops the collector, closes the engine and deletes the
     * "offline-<key>.db" database. It then prunes statuses and scopes and writes the list
     * synchronously.
     */
    private suspend fun forgetUid(uid: String) {
        val ctx = app ?: return
        val mine = _scopes.value.filter { it.uid == uid }
        mine.forEach { s ->
            collectors.remove(s.key)?.cancel()
            val e = engineLock.withLock { engines.remove(s.key) }
            // A failed close is ignored so the database delete still runs.
            if (e != null) catching { e.close() }
            catching { ctx.deleteDatabase("offline-${s.key}.db") }
        }
        val gone = mine.map { it.key }.toSet()
        _statuses.update { m -> m - gone }
        _scopes.update { it.filterNot { s -> s.uid == uid } }
        persistScopes()
    }

    private const val PREFS = "offline_scopes"
    private fun prefs(): SharedPreferences? = app?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Missing prefs leave the list unchanged. Malformed JSON yields an empty list, and entries
     * with a blank uid or bizId or an unknown kind are dropped.
     */
    private fun loadScopes() {
        val s = catching { prefs()?.getString("list", null) }.getOrNull() ?: return
        _scopes.value = catching {
            val arr = JSONArray(s)
            (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map {
                OffScope(it.optString("uid"), it.optString("kind"), it.optString("bizId"), it.optBoolean("revoked"), it.optBoolean("shop"))
            }.filter { it.uid.isNotBlank() && it.kind in OfflineRules.KINDS && it.bizId.isNotBlank() }
        }.getOrDefault(emptyList())
    }

    /**
     * Uses commit, so the list is on disk before the call returns; saveScope below uses the
     * asynchronous apply.
     */
    private fun persistScopes() {
        val arr = JSONArray(_scopes.value.map { it.json() })
        catching { prefs()?.edit()?.putString("list", arr.toString())?.commit() }
    }

    private fun saveScope(s: OffScope) {
        // An existing entry with the same uid, kind and bizId is replaced, and the new one goes to
        // the end of the list.
        _scopes.update { it.filterNot { o -> o.uid == s.uid && o.kind == s.kind && o.bizId == s.bizId } + s }
        val arr = JSONArray(_scopes.value.map { it.json() })
        catching { prefs()?.edit()?.putString("list", arr.toString())?.apply() }
    }

    fun hasScopes(): Boolean = mine().isNotEmpty()

    /**
     * Calls after the first one do nothing. Periodic work is scheduled only if at least one stored
     * scope is not revoked.
     */
    fun init(context: Context) {
        if (app != null) return
        app = context.applicationContext
        loadScopes()
        catching { OfflineNetState.start(context.applicationContext) }
        if (_scopes.value.any { !it.revoked }) catching { OfflineWork.periodic(context.applicationContext) }
    }

    internal fun onOnline() { scope.launch { OfflineOnOnline()(this) } }

    /**
     * The scope stays in the list but is marked revoked, so registered() turns false and summary
     * reports revoked.
     */
    internal fun onWiped(e: OfflineEngine) {
        saveScope(OffScope(e.uid, e.kind, e.bizId, revoked = true, shop = e.shop))
    }

    /**
     * Background work is kicked every time, and an immediate sync starts only while online.
     */
    internal fun afterRecord(e: OfflineEngine) {
        app?.let { OfflineWork.kick(it) }
        if (online.value) scope.launch { e.sync(false) }
    }

    fun onLogout() { scope.launch { closeAll() } }

    /**
     * Notifies at most once per 24 hours (86_400_000 ms). It picks the first sync scope whose
     * oldest pending record is over a day old, posts one notification with that scope's pending
     * count, records the time and stops.
     */
    suspend fun tellIfStuck(now: Long = System.currentTimeMillis()) {
        val c = app ?: return
        val p = prefs() ?: return
        if (now - p.getLong("stuck_told", 0L) < 86_400_000L) return
        syncScopes().forEach { s ->
            val e = catching { engineOf(s) }.getOrNull() ?: return@forEach
            val old = e.oldestPendingAt() ?: return@forEach
            if (now - old < 86_400_000L) return@forEach
            val n = e.pending()
            Notifier.show(c, OfflineText.stuckTitle(), OfflineText.stuckBody(n),
                mapOf("type" to "desk_pending", "kind" to s.kind, "bizId" to s.bizId), "desk_pending")
            p.edit().putLong("stuck_told", now).apply(); return
        }
    }

    /**
     * Covers non-shop, non-revoked scopes, opening each one's engine. Sorting by the boolean puts
     * scopes of `exclude` last, so their ids are the first cut by `limit`. Blank and duplicate ids
     * are dropped.
     */
    suspend fun personalDeviceIds(exclude: String? = null, limit: Int = 10): List<String> =
        _scopes.value.filter { !it.shop && !it.revoked }
            .sortedBy { it.uid == exclude }
            .mapNotNull { s -> catching { engineOf(s).deviceId }.getOrNull() }
            .filter { it.isNotBlank() }.distinct().take(limit)

    /**
     * The stored map is a JSON object of uid to a long. OfflineIdle.plan receives the non-shop
     * uids and returns the map to store next plus the uids to wipe. Unreadable JSON starts from an
     * empty map.
     */
    suspend fun sweepIdle(me: String, now: Long = System.currentTimeMillis()) {
        val p = prefs() ?: return
        val stored = catching {
            val o = JSONObject(p.getString(IDLE_KEY, "{}") ?: "{}")
            o.keys().asSequence().associateWith { o.optLong(it) }
        }.getOrDefault(emptyMap())
        val (next, due) = OfflineIdle.plan(_scopes.value.filter { !it.shop }.map { it.uid }.toSet(), stored, me, now)
        due.forEach { catching { wipeForPin(it) } }
        catching { p.edit().putString(IDLE_KEY, JSONObject(next).toString()).apply() }
    }

    private const val IDLE_KEY = "idle"

    /**
     * Uses the live engine if there is one, otherwise builds an unopened one, and pinWipe's
     * failures count as -1. Only positive results add to the returned total. Statuses for all of
     * the uid's scopes are cleared.
     */
    suspend fun wipeForPin(uid: String): Int {
        val ctx = app ?: return 0
        val mine = _scopes.value.filter { it.uid == uid }
        val goneKeys = HashSet<String>(); var total = 0
        mine.forEach { s ->
            collectors.remove(s.key)?.cancel()
            val e = engineLock.withLock { engines.remove(s.key) }
                ?: OfflineEngine(ctx, s.kind, s.bizId, uid, (depsFactory)?.invoke(ctx) ?: RealDeps(ctx, s.shop), s.shop)
            val n = catching { e.pinWipe() }.getOrDefault(-1)
            catching { e.close() }
            if (n > 0) total += n
            // A scope is removed only when nothing was wiped and its database file no longer
            // exists.
            if (n == 0 && !ctx.getDatabasePath(e.dbName).exists()) goneKeys += s.key
        }
        _statuses.update { m -> m - mine.map { it.key }.toSet() }
        _scopes.update { it.filterNot { s -> s.key in goneKeys } }
        persistScopes()
        return total
    }

    /**
     * The engine list is snapshotted and the maps cleared under the lock, and the engines are
     * closed outside it.
     */
    suspend fun closeAll() {
        val list = engineLock.withLock {
            collectors.values.forEach { it.cancel() }; collectors.clear()
            engines.values.toList().also { engines.clear() }
        }
        list.forEach { catching { it.close() } }
        _statuses.value = emptyMap()
        forceLocal.value = false
    }

    /**
     * The shop flag comes from the uid prefix, so "desk:7" builds a shop scope. With no uid at
     * all, a login error is thrown.
     */
    internal suspend fun engine(kind: String, bizId: String): OfflineEngine {
        val uid = bookUid() ?: throw OffError("login", tr("Please log in", "লগইন করুন"))
        return engineOf(OffScope(uid, kind, bizId, shop = uid.startsWith(DESK_PREFIX)))
    }

    /**
     * Returns null without opening an engine when the scope is missing or revoked.
     */
    suspend fun store(kind: String, bizId: String): OfflineStore? =
        if (registered(kind, bizId)) engine(kind, bizId) else null

    /**
     * Needs a desk book and a non-revoked shop scope for that exact uid, and engine failures yield
     * null.
     */
    suspend fun shopStore(): OfflineEngine? {
        val uid = deskBook() ?: return null
        val s = _scopes.value.firstOrNull { it.uid == uid && it.shop && !it.revoked } ?: return null
        return catching { engineOf(s) }.getOrNull()
    }

    /**
     * `first` is read before adopt runs, so bootstrap runs only when the engine was not yet
     * registered; bootstrap errors are ignored.
     */
    suspend fun enableShop(deskId: String, deviceId: String, deviceName: String, kind: String, bizId: String, bizName: String): OfflineEngine {
        val s = OffScope(DESK_PREFIX + deskId, kind, bizId, revoked = false, shop = true)
        val e = engineOf(s)
        val first = !e.registered
        e.adopt(OffDevice(deskId, deviceId, deviceName), OffBiz(bizName))
        saveScope(s)
        app?.let { OfflineWork.periodic(it) }
        if (first) catching { e.bootstrap() }
        return e
    }

    suspend fun enable(kind: String, bizId: String, biz: OffBiz): OfflineEngine {
        val uid = currentUid() ?: throw OffError("login", tr("Please log in", "লগইন করুন"))
        val e = engine(kind, bizId)
        // Even if register throws after the engine became registered, the scope is still saved and
        // work scheduled, and the exception still propagates.
        try { e.register(biz) } finally { if (e.registered) { saveScope(OffScope(uid, kind, bizId, false)); app?.let { OfflineWork.periodic(it) } } }
        return e
    }

    suspend fun forgetAccount() { currentUid()?.let { forgetUid(it) } }

    fun isDesk(): Boolean = deskBook() != null

    /**
     * Falls back to LoginGate when AuthRepository throws or has no uid.
     */
    fun currentUid(): String? = catching { AuthRepository.currentUid }.getOrNull() ?: LoginGate.uid.value

    fun mine(): List<OffScope> { val u = bookUid() ?: return emptyList(); return _scopes.value.filter { it.uid == u } }

    internal fun scopesForTest(list: List<OffScope>) { _scopes.value = list }
    internal fun resetForTest() {
        engines.clear()
        collectors.values.forEach { it.cancel() }; collectors.clear()
        _scopes.value = emptyList(); _statuses.value = emptyMap()
        catching { prefs()?.edit()?.clear()?.commit() }
        app = null; online.value = true; forceLocal.value = false; desk.value = null
    }

    fun available(kind: String): Boolean =
        kind in OfflineRules.KINDS && Features.on("desktop") && InvoiceFeatures.biz(kind)

    fun scopeOf(kind: String, bizId: String, uid: String? = bookUid()): OffScope? =
        if (uid == null) null else _scopes.value.firstOrNull { it.uid == uid && it.kind == kind && it.bizId == bizId }

    fun registered(kind: String, bizId: String): Boolean =
        scopeOf(kind, bizId)?.let { !it.revoked } == true

    fun useLocal(kind: String, bizId: String): Boolean =
        registered(kind, bizId) && (!online.value || forceLocal.value)

    /**
     * Combines the statuses of the current book's active scopes. Counts are summed, times and day
     * counts take their maximum, and gate is the first one that is not "ok". Returns null when
     * there is no status and no revoked scope.
     */
    fun summary(all: Map<String, OfflineStatus> = _statuses.value): OfflineStatus? {
        val active = mine().filterNot { it.revoked }
        val look = active.mapNotNull { all[it.key] }
        val anyStuck = mine().any { it.revoked }
        if (look.isEmpty() && !anyStuck) return null
        return OfflineStatus(
            registered = look.any { it.registered },
            online = online.value,
            syncing = look.any { it.syncing },
            pending = look.sumOf { it.pending },
            rejected = look.sumOf { it.rejected },
            warnings = look.sumOf { it.warnings },
            lastSyncAt = look.mapNotNull { it.lastSyncAt }.maxOrNull() ?: 0L,
            revoked = anyStuck,
            gate = look.firstOrNull { it.gate != "ok" }?.gate ?: "ok",
            offlineDays = look.mapNotNull { it.offlineDays }.maxOrNull() ?: 0,
            graceWarn = look.any { it.graceWarn },
            sentAt = look.mapNotNull { it.sentAt }.maxOrNull() ?: 0L,
            // the one kind shared by all statuses, or "" when kinds are mixed
            kind = look.map { it.kind }.distinct().singleOrNull().orEmpty(),
            unreadable = look.sumOf { it.unreadable },
        )
    }

    /**
     * Empty until that scope's engine has been created.
     */
    fun nameOf(s: OffScope): String = engines[s.key]?.bizName.orEmpty()

    /**
     * The current book's scopes plus every shop scope, deduplicated by key, with revoked ones
     * excluded.
     */
    fun syncScopes(): List<OffScope> =
        (mine() + _scopes.value.filter { it.shop })
            .distinctBy { it.key }
            .filterNot { it.revoked }

    /**
     * Syncs an engine when it has pending records or, only when dueOnly is set, when its last sync
     * is older than staleMs. For example, a sync 60 s ago with staleMs 50_000 triggers one.
     * tickGate runs for every registered engine either way.
     */
    suspend fun syncAll(dueOnly: Boolean = true, staleMs: Long = 50_000L): Boolean {
        var ok = true
        syncScopes().forEach { s ->
            val e = catching { engineOf(s) }.getOrNull() ?: return@forEach
            if (!e.registered) return@forEach
            val st = e.status.value
            // The sync call comes before `&& ok`, so it still runs after an earlier failure, and
            // any failure leaves the result false.
            if (e.pending() > 0 || (dueOnly && System.currentTimeMillis() - st.lastSyncAt > staleMs)) ok = catching { e.sync(dueOnly) }.getOrDefault(false) && ok
            e.tickGate()
        }
        return ok
    }

    /**
     * Scopes whose engine cannot be opened count as zero.
     */
    suspend fun unsentNow(): Int =
        mine().filterNot { it.revoked }.sumOf { s -> catching { engine(s.kind, s.bizId) }.getOrNull()?.pending() ?: 0 }

    /**
     * Forces a sync of all sync scopes with no staleness window, ignores its outcome and then
     * counts what is still unsent.
     */
    suspend fun unsentOfCurrent(): Int {
        if (mine().isEmpty()) return 0
        catching { syncAll(dueOnly = false, staleMs = 0L) }
        return unsentNow()
    }

    fun rememberBiz(kind: String, bizId: String, biz: OffBiz) {
        // Names that are blank or belong to unregistered scopes are ignored; otherwise the name is
        // stored on the engine in the background.
        if (registered(kind, bizId) && biz.name.isNotBlank()) scope.launch { engine(kind, bizId).setBiz(biz) }
    }
}

/** The signed-in user's ID token for a write call. Throws a login error when signed out or
 *  when no token comes back, and the offline error when the token can't be read. */
suspend fun bearerToken(): String {
    val user = FirebaseAuth.getInstance().currentUser
        ?: throw OffApiError(401, "login_required", tr("Please log in", "লগইন করুন"))
    val token = try {
        FirebaseAuth.getInstance(FirebaseApp.getInstance(user.firebaseApp.name))
        // Passing false lets Firebase return its cached token instead of forcing a refresh.
        user.getIdToken(false).await().token
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        // Any failure reading the token is reported as being offline.
        throw OffApiError(0, null, OfflineText.needOnline())
    }
    return token ?: throw OffApiError(401, "login_required",
        tr("Please log in again", "আবার লগইন করুন"))
}
