package com.garreto.blood.shop.offline

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.garreto.blood.shop.counter.DeskKey
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import kotlin.math.max
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONArray
import org.json.JSONObject

class OfflineEngine internal constructor(
    private val app: Context,
    private val dbName: String,
    private val uid: String,
    private var demo: Boolean,
    private val shop: Boolean,
    private val deps: OfflineDeps,
) : OfflineStore {

    class Packed(
        val data: JSONObject,
        val wire: String?,
        val staffId: String?,
        val staffSig: String?,
        val approvedBy: JSONObject?,
    )

    private var helper: OfflineDbHelper? = null
    private val pendingOps: ArrayList<OpRow> = ArrayList()
    @Volatile private var removing = false

    private var lastNo = 0
    private var seqFloor = 0
    private var lastOpSeq = 0L

    override var asOf: Long = 0L
        private set
    private var serverBiz = true

    private var dev: OffDevice? = null
    private var biz: OffBiz
    private var chambers: List<OffChamber> = emptyList()
    private var homeFee: Double? = null
    private var discountPct: Double? = null

    private var onlineAt: Long = 0L
    private var maxSeen: Long = 0L
    private var skew: Long = 0L
    private var graceSavedAt: Long = 0L

    // Takes the next invoice number and builds the build context for a recorded sale.
    private fun recordCtx(
        no: Ref.IntRef,
        invNo: Ref.ObjectRef<String>,
        device: OffDevice,
        signer: OffSigner?,
        at: Long,
    ): OfflineBuild.Ctx {
        // The next number is one above the larger of lastNo and seqFloor; with lastNo 7 and
        // seqFloor 12 the sale gets 13.
        no.element = max(lastNo, seqFloor) + 1
        invNo.element = OfflineRules.no(device.series, no.element)
        val verifyCode = if (demo) "DEMO" + deps.code(6) else deps.code(10)
        // Falls back to uid when there is no signer; the signer's name is passed only for a
        // non-owner, otherwise an empty string.
        return OfflineBuild.Ctx(
            kind, bizId, biz, device.deviceId, signer?.staffId ?: uid, invNo.element, verifyCode, at, demo,
            signer?.takeIf { !it.owner }?.name ?: ""
        )
    }

    private fun lineName(line: OffPurchaseLine): CharSequence = line.name

    /**
     * NaN and infinities are rejected; zero fails here but passes isNonNegativeAmount.
     */
    private fun isPositiveAmount(value: Double): Boolean =
        !value.isNaN() && !value.isInfinite() && value > 0.0

    private fun isNonNegativeAmount(value: Double): Boolean =
        !value.isNaN() && !value.isInfinite() && value >= 0.0

    // Throws OffNeeds unless the approval's approver may clear this sale; on success stores the approver.
    private fun requireApprover(
        approval: OffApproval?,
        signer: OffSigner?,
        approvedBy: Ref.ObjectRef<OffSigner>,
        pct: Double?,
        perm: String?,
        total: Boolean,
    ) {
        // A kept total approval returns here without setting approvedBy.
        if (total && approval != null && approval.keep) return
        // Rounds the percent up after a 1e-9 tolerance, so 12.3 needs 13 but 10.0000000001 needs
        // only 10, then clamps it to 0..100.
        val maxPct = if (pct != null) ceil(pct - 1e-09).toInt().coerceIn(0, 100) else null
        val approver = approval?.approver
        // The approver must exist and differ from the signer; an owner skips the percent and
        // permission checks but still cannot approve their own sale.
        if (approver == null || approver.staffId == signer?.staffId ||
            !approver.owner && (maxPct != null && approver.maxDiscountPct < maxPct ||
                perm != null && !approver.perms.contains(perm))
        ) {
            val message = if (pct != null) OfflineText.overLimit(pct) else OfflineText.needsTick()
            throw OffNeeds(maxPct, perm, total, message, pct)
        }
        approvedBy.element = approver
    }

    private fun registerOpen() {
        openLocked()
    }

    private fun registerDevice(device: OffDevice) {
        val sealer = deps.sealer
        setMeta("dev", sealer.seal(JSONObject()
            .put("deviceId", device.deviceId).put("series", device.series).put("secret", device.secret).toString()))
        dev = device
        saveState()
    }

    private fun registerSave() {
        saveState()
    }

    private fun applyBiz(biz: OffBiz) {
        openLocked()
        this.biz = biz
        saveState()
    }

    private fun syncOpen() {
        openLocked()
    }

    private fun syncApply(rows: List<OpRow>, results: JSONObject): Int = applyResults(rows, results)

    private fun setMeta(k: String, v: String) {
        // CONFLICT_REPLACE makes each key hold only its latest value.
        getDb().insertWithOnConflict(
            "meta", null,
            ContentValues().apply {
                put("k", k); put("v", v)
            },
            SQLiteDatabase.CONFLICT_REPLACE
        )
    }

    private fun saveState() {
        val j = JSONObject()
            .put("biz", JSONObject()
                .put("name", biz.name)
                .put("phone", biz.phone)
                .put("address", biz.address))
            .put("serverBiz", serverBiz)
            .put("demo", demo)
            .put("asOf", asOf)
            .put("seqFloor", seqFloor)
            .put("lastNo", lastNo)
            .put("homeFee", homeFee ?: JSONObject.NULL)
            .put("discountPct", discountPct ?: JSONObject.NULL)
            .put("lastOpSeq", lastOpSeq)
            .put("removing", removing)
            .put("chambers", JSONArray(chambers.map { c ->
                JSONObject()
                    .put("chamberKey", c.key)
                    .put("name", c.name)
                    .put("nameBn", c.nameBn)
                    .put("fees", JSONObject(c.fees))
            }))
        setMeta("state", j.toString())
    }

    private fun saveGrace() {
        graceSavedAt = now()
        try {
            setMeta("grace", JSONObject()
                .put("onlineAt", onlineAt).put("maxSeen", maxSeen).put("skew", skew).toString())
        } catch (e: Throwable) {
            // Cancellation is rethrown, but timeouts and write failures are swallowed;
            // graceSavedAt is already updated either way.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    private fun reissue(old: OpRow): Pair<String, JSONObject> {
        val verifyCode = if (demo) "DEMO" + deps.code(6) else deps.code(10)
        val oldId = old.opId
        val newId = deps.uuid()
        // Copies through toString so old.data is not changed.
        val data = JSONObject(old.data.toString()).put("verifyCode", verifyCode)
        val pt = data.toString()
        val stored = if (old.wire != null)
            sealData(data, pt, old.staffId, resign(old, pt, newId), null) else deps.sealer.seal(pt)
        // The row takes a fresh opId and verify code; tries is bumped under the new id and marks
        // are moved to it.
        getDb().update("ops", ContentValues().apply { put("opId", newId); put("data", stored) }, "opId = ?", arrayOf(oldId))
        getDb().execSQL("UPDATE ops SET tries = tries + 1 WHERE opId = ?", arrayOf(newId))
        getDb().execSQL("UPDATE marks SET opId = ? WHERE opId = ?", arrayOf(newId, oldId))
        getReceipt(old.receiptKey!!)?.let { r -> putReceipt(r.copy(inv = r.inv.copy(verifyCode = verifyCode, view = "https://receipts.example/v/$verifyCode"), reissued = true)) }
        // Pending ops whose invoice points at the old opId are rewritten and re-sealed under their
        // own opIds.
        pendingOps.indices.forEach { i ->
            val row = pendingOps[i]
            if (row.data.optJSONObject("invoice")?.optString("opId") != oldId) return@forEach
            val ep = JSONObject(row.data.toString())
            ep.optJSONObject("invoice")?.put("opId", newId)
            val pt2 = ep.toString()
            val s2 = if (row.wire != null)
                sealData(ep, pt2, row.staffId, resign(row, pt2, row.opId), null) else deps.sealer.seal(pt2)
            getDb().update("ops", ContentValues().apply { put("data", s2) }, "opId = ?", arrayOf(row.opId))
        }
        return newId to data
    }

    private fun resign(old: OpRow, newData: String, newOpId: String): String? {
        val live = deps.deskSigner()
        // With no registered device, or a different live desk signer, the old signature is kept
        // unchanged.
        val deviceId = dev?.deviceId ?: return old.staffSig
        return if (live != null && live.staffId == old.staffId)
            live.sign(DeskKey.opMessage(newOpId, deviceId, old.at, newData))
        else
            old.staffSig
    }

    // Desk-signed ops are sealed together with their signing staff and approval.
    private fun sealData(
        data: JSONObject,
        wire: String?,
        staffId: String?,
        staffSig: String?,
        approvedBy: JSONObject?,
    ): String {
        // The desk envelope is used only in shop mode with wire text; unpack reverses it when desk
        // is 1 and text is present.
        if (shop && wire != null) {
            return deps.sealer.seal(JSONObject()
                .put("desk", 1)
                .put("text", wire)
                .put("staffId", staffId)
                .put("staffSig", staffSig)
                .put("approvedBy", approvedBy ?: JSONObject.NULL)
                .toString())
        }
        return deps.sealer.seal(data.toString())
    }

    private fun stockAdj(): Map<String, Double> {
        val out = HashMap<String, Double>()
        // Sums stock deltas per itemId over pending ops; a missing delta counts as 0.
        for (o in pendingOps) for (j in 0 until o.effects.length()) {
            val e = o.effects.optJSONObject(j) ?: continue
            if (e.optString("t") == "stock")
                out[e.optString("itemId")] = (out[e.optString("itemId")] ?: 0.0) + e.optDouble("delta", 0.0)
        }
        return out
    }

    private fun tooMany(count: Int) {
        // Exactly 100 lines are allowed; 101 is rejected.
        if (count > 100) {
            throw OffError("invalid", OfflineText.tooManyLines())
        }
    }

    private fun unpack(json: String): Packed {
        val o = JSONObject(json)
        // Any other JSON is treated as plain op data with no signing fields.
        return if (o.optInt("desk") == 1 && o.has("text"))
            Packed(JSONObject(o.getString("text")), o.getString("text"),
                if (o.isNull("staffId")) null else o.optString("staffId"),
                if (o.isNull("staffSig")) null else o.optString("staffSig"),
                o.optJSONObject("approvedBy"))
        else
            Packed(o, null, null, null, null)
    }

    /**
     * Collapses whitespace runs, so "  Foo\tBar " becomes "foo bar".
     */
    private fun search(q: String): String = q.lowercase().replace(Regex("\\s+"), " ").trim()

    // Closes the helper and deletes the database file.
    private fun wipeDatabase(): Result<Boolean> {
        try {
            helper?.close()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        // The helper is dropped even when close throws, so the next getDb starts fresh.
        helper = null
        return try {
            // A deletion error is returned as a failure rather than thrown, except for non-timeout
            // cancellation.
            Result.success(app.deleteDatabase(dbName))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
    }
}
