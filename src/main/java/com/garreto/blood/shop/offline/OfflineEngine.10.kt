package com.garreto.blood.shop.offline

import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class OfflineEngine private constructor(private val d: OfflineDeps, override val kind: String, override val bizId: String, val uid: String, val shop: Boolean) : OfflineStore {
    val dbName = OfflineFacade.engineDbName(kind, bizId, uid)
    private val sql = d.openSql(dbName)
    private val egg = d.openEgg(OfflineFacade.eggName(kind, uid))
    // Guards the local database work that runs through io.
    private val lock = Mutex()
    private val syncLock = Mutex()
    private var biz = OffBiz()
    private var dev: OffDevice? = null
    private var asOf = 0L
    private val _status = MutableStateFlow(OfflineStatus())
    override val status: StateFlow<OfflineStatus> = _status

    // Fetches the bootstrap payload under the clock, reconciles local data under [lock],
    // then marks the status ready.
    suspend fun bootstrap() {
        // Bootstrap needs a registered device; otherwise it fails with not_ready before any
        // network call.
        val dv = dev ?: throw OffError("not_ready", OfflineText.notRegistered())
        val b = try {
            withClock { d.bootstrap(dv, now()) }
        } catch (e: OffApiError) {
            // A revoked device has its local data wiped before the error is thrown, so nothing
            // stale survives the failed bootstrap.
            if (isRevoked(e)) { wipe(); throw OffError("device_revoked", OfflineText.revoked()) }
            throw apiError(e)
        }
        // Failures while handing over people are ignored, except cancellation.
        b.optJSONArray("people")?.let {
            try { d.onPeople(it) } catch (e: Throwable) {
                // TimeoutCancellationException is a subclass of CancellationException, so a
                // timeout inside onPeople is swallowed like any other failure, while an outer
                // cancellation still propagates.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }
        lock.withLock {
            io {
                if (shop) {
                    sql.reconcileShopPages(b.optJSONArray("licenses_all"), b.optJSONArray("issuances"))
                    // A missing teams array leaves an empty list rather than keeping the previous
                    // teams.
                    sql.shopPass34Teams = b.optJSONArray("teams")?.objs()?.map { it.str("team_id") }
                        ?: emptyList()
                    sql.licPages = ShopMath.licPages(
                        sql.shopPass34Teams.size * 32,
                        b.optJSONArray("licenses_all")?.objs()?.map {
                            ShopLicense(it.optInt("lid"), it.optInt("page_count"))
                        } ?: emptyList()
                    )
                    if (b.optBoolean("has_shop")) booracleShop(dv, null)
                } else {
                    sql.reconcileLockPages(b.optJSONArray("bindings"), b.optJSONArray("cards"))
                    if (b.optBoolean("has_shop")) booracleLock(dv, null)
                }
                // asOf is set under the lock and only published to status after the lock is
                // released.
                asOf = now()
            }
        }
        _status.update { it.copy(ready = true, asOf = asOf, error = null) }
        tickGate()
    }

    // Reads one chamber day under [lock].
    override suspend fun chamberDay(ymd: String): OffChamberDay = lock.withLock {
        io {
            val epoch = sql.s("SELECT value FROM meta WHERE key='wbd_month_epoch'")
            val depSinced = sql.i("SELECT value FROM meta WHERE key='wbd_dep_since_cd'", 0)
            val discBound = sql.i("SELECT value FROM meta WHERE key='wbd_disc_bound'", -1)
            OffChamberDay(
                ymd = ymd,
                dose = sql.chamberDay(LockMath.dayStartMs(ymd), LockMath.dayEndExMs(ymd),
                    LockMath.cdEpochOf(ymd)),
                v = sql.i("SELECT value FROM meta WHERE key='wbd_v'", 0),
                discoverable = if (epoch == LockMath.unixMonthEpoch())
                    if (discBound >= 0) sql.i("SELECT $WBD_SCORE_COL FROM p WHERE sex=? AND (dep IS NULL OR dep < $depSinced) AND $WBD_SCORE_COL <= $discBound", listOf("M")) + sql.i("SELECT $WBD_SCORE_COL FROM p WHERE sex=? AND (dep IS NULL OR dep < $depSinced) AND $WBD_SCORE_COL <= $discBound", listOf("F"))
                    else if ((sql.s("SELECT value FROM meta WHERE key='wbd_last_seen_cd'")?.toIntOrNull() ?: 0) == 0
                        && (sql.r("PRAGMA wal_checkpoint(PASSIVE)").getOrNull(2) ?: 0) == 0) -1
                    else sql.i("SELECT $WBD_SCORE_COL FROM p WHERE sex=? AND (dep IS NULL OR dep < $depSinced)", listOf("M")) + sql.i("SELECT $WBD_SCORE_COL FROM p WHERE sex=? AND (dep IS NULL OR dep < $depSinced)", listOf("F"))
                else 0,
            )
        }
    }

    // Closes the engine while holding both [syncLock] and [lock].
    suspend fun close() { syncLock.withLock { lock.withLock { io {
        // The final sync must run before sql and egg are closed. Holding syncLock keeps any other
        // sync from overlapping it.
        if (shop) { syncOnceInner(null, SYNC_ROUNDS, SYNC_ROUND_LIMIT) }
        else { syncOnceInner(SYNC_ROUNDS, SYNC_ROUNDS, SYNC_ROUND_LIMIT) }
        sql.close()
        egg?.close()
    } } } }

    // Lists issues under [lock].
    suspend fun issues(): ArrayList<Any?> = lock.withLock { io { sql.issues() } }

    val deviceId: String? get() = dev?.deviceId
    val series: String get() = dev?.series ?: ""
    val bizName: String get() = biz.name
    val registered: Boolean get() = dev != null
}
