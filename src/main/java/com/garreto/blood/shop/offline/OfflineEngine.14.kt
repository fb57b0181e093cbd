package com.garreto.blood.shop.offline

import android.content.Context
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

class OfflineEngine(
    context: Context,
    override val kind: String,
    override val bizId: String,
    dbName: String,
    internal val deps: OfflineDeps,
    debug: Boolean = false,
) : OfflineStore {

    /** بار بسته‌بندی‌شدهٔ یک عملیات. */
    class Packed(val data: JSONObject, val wire: String?, val staffId: String?, val staffSig: String?, val approvedBy: JSONObject?)

    private val lock = Mutex()
    private val _status = MutableStateFlow(OfflineStatus(kind, bizId))

    private var helper: OfflineDbHelper? = null
    private var dev: OffDevice? = null
    private val pendingOps = ArrayList<OpRow>()
    private var lastNo = 0
    private var seqFloor = 0
    /** بالاترین زمان مشاهده‌شده */
    private var maxSeen = 0L
    private var asOf = 0L
    private var onlineAt = 0L
    private var lastOpSeq = 0L
    private var unreadable = 0

    override suspend fun syncNow() = sync(true)

    /** روزهای آفلاین و نتیجهٔ gate را در وضعیت می‌نویسد؛ میان روز ششم و هفتم degradeTactic روشن است. */
    fun tickGate() {
        val gate = try {
            if (helper != null) gate() else "ok"
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            "ok"
        }
        val elapsed = if (onlineAt > 0) kotlin.math.max(now(), maxSeen) - onlineAt else 0L
        val tactic = elapsed in 518_400_000L until 604_800_000L
        _status.update { it.copy(
            licenseGate = gate,
            offlineDays = (elapsed / 86_400_000L).toInt(),
            degradeTactic = tactic,
        ) }
    }

    /** WIPE: وضعیت محلی پاک و status به حالت revoked برده می‌شود. */
    suspend fun wipe() {
        lock.withLock {
            io { wipeStep.runCleanup(this) }
            dev = null
            pendingOps.clear()
            lastNo = 0; seqFloor = 0; asOf = 0L; onlineAt = 0L
            lastOpSeq = 0L
            unreadable = 0
        }
        _status.update {
            OfflineStatus(
                kind = kind, bizId = bizId, unreadableText = OfflineText.revoked(),
                wiped = true,
            )
        }
        try {
            deps.onWiped(this)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    // ── جا / ظرف ──

    internal class OpRow(
        var opId: String,
        val seq: Long,
        val type: String,
        val at: Long,
        var data: JSONObject,
        val effects: JSONArray,
        val localId: String,
        val no: String,
        val receiptKey: String?,
        var wire: String? = null, val staffId: String? = null, var staffSig: String? = null,
        var approvedBy: JSONObject? = null,
    )

}
