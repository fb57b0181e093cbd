package com.garreto.blood.shop.offline

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.garreto.blood.invoice.Invoice
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONObject

/** The shop's offline store, backed by one local SQLite database. */
class OfflineEngine(
    private val app: Context,
    private val dbName: String,
    private val d: OfflineDeps,
) : OfflineStore {

    // Null until opened, and again after a pin wipe.
    private var helper: OfflineDbHelper? = null

    // ---- Identity & state (loaded from meta) ----

    private var dev: OffDevice? = null
    private var biz: OffBiz? = null
    private var serverBiz = false
    private var demo = false
    private var asOf = 0L
    private var seqFloor = 0
    private var lastNo = 0
    private var homeFee: Double? = null
    private var discountPct: Double? = null
    /** Chamber catalogue from the stored snapshot. */
    private var chambers: List<OffChamber>? = null
    /** Lower bound for the next op sequence number. */
    private var lastOpSeq = 0L
    private var onlineAt = 0L
    private var maxSeen = 0L
    private var skew = 0L
    @Volatile
    private var removing = false

    private val pendingOps = ArrayList<OpRow>()
    private var unreadable = 0

    private val _status = MutableStateFlow(OfflineStatus())
    override val status: StateFlow<OfflineStatus> = _status

    // ---- Meta -----------------------------------------------------------------

    private fun meta(k: String): String? =
        getDb().rawQuery("SELECT v FROM meta WHERE k = ?", arrayOf(k)).use {
            if (it.moveToFirst()) it.getString(0) else null
        }

    private fun nextOpSeq(): Long {
        val max = getDb().rawQuery("SELECT COALESCE(MAX(seq), 0) + 1 FROM ops", null)
            .use { if (it.moveToFirst()) it.getLong(0) else 1L }
        // Taking the larger of the table's next value and lastOpSeq + 1 keeps sequence numbers
        // rising after purge or pin-wipe deletes ops. For example, a table max of 5 with lastOpSeq
        // 9 gives 10.
        return maxOf(max, lastOpSeq + 1)
    }

    // ---- Clock ----------------------------------------------------------------

    /** Device time shifted by the stored clock skew. */
    private fun now(): Long {
        return d.now() + skew
    }

    // ---- Open & state --------------------------------------------------------

    // Opens the database once and loads the stored state into memory.
    private fun openLocked() {
        if (helper != null) return
        helper = OfflineDbHelper(app, dbName)
        // identity: the sealed device blob
        dev = meta("dev")?.let { s ->
            val o = (try {
                JSONObject(d.sealer.open(s))
            } catch (e: Throwable) {
                // Coroutine cancellation is rethrown, but a timeout is not. Any other failure to
                // open or parse the blob counts as no device.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }) ?: return@let null
            OffDevice(
                deviceId = o.optString("deviceId"),
                series = o.optString("series"),
                secret = o.optString("secret"),
            ).takeIf { it.deviceId.isNotBlank() && it.series.isNotBlank() && it.secret.isNotBlank() }
        }
        // snapshot state
        meta("state")?.let { s ->
            try {
                val o = JSONObject(s)
                o.optJSONObject("biz")?.let {
                    biz = OffBiz(
                        name = it.optString("name"),
                        phone = it.optString("phone"),
                        address = it.optString("address"),
                    )
                }
                serverBiz = o.optBoolean("serverBiz")
                demo = o.optBoolean("demo")
                asOf = o.optLong("asOf")
                seqFloor = o.optInt("seqFloor")
                lastNo = o.optInt("lastNo")
                // Absent and JSON null both give null, so "no fee" stays distinct from a fee of 0.
                homeFee = if (o.has("homeFee") && !o.isNull("homeFee")) o.optDouble("homeFee") else null
                discountPct = if (o.has("discountPct") && !o.isNull("discountPct")) o.optDouble("discountPct") else null
                // Entries that aren't objects, or that chamber() maps to null, are skipped. A
                // state row without the array gives an empty list. Without a state row, chambers
                // stays null.
                chambers = o.optJSONArray("chambers")?.let { a ->
                    (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let(OfflineParse::chamber) }
                } ?: emptyList()
                lastOpSeq = o.optLong("lastOpSeq")
                removing = o.optBoolean("removing")
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }
        // grace clock
        meta("grace")?.let { s ->
            try {
                val o = JSONObject(s)
                onlineAt = o.optLong("onlineAt")
                maxSeen = o.optLong("maxSeen")
                skew = o.optLong("skew")
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }
        loadPending()
        // Runs after the grace block so now() already includes the stored skew when purge sets its
        // cutoffs.
        purge()
        _status.update {
            it.copy(
                hasDevice = dev != null,
                series = dev?.series ?: "",
                demo = false,
                pending = pendingOps.size + unreadable,
                blockingIssues = countIssues(true),
                otherIssues = countIssues(false),
                asOf = asOf,
                unreadable = unreadable,
            )
        }
    }

    /** Drops ops, receipts, bookings and marks past their retention. */
    private fun purge() {
        // 30 days in ms: 30 × 86,400,000.
        val cutoff = now() - 2_592_000_000L
        val db = getDb()
        // 1. Non-pending ops older than 30 days go once seen, or once done
        //    without a warning.
        db.execSQL(
            """DELETE FROM ops WHERE state != 'pending' AND COALESCE(doneAt, at) < ?
               AND (seen = 1 OR (state = 'done' AND (warn IS NULL OR warn = '')))""",
            arrayOf(cutoff)
        )
        // 2. Receipts not referenced by an unfinished op go after 30 days;
        //    server copies ('srv:' keys) after 45 days.
        db.execSQL(
            """DELETE FROM receipts WHERE issuedAt < ? AND key NOT LIKE 'srv:%'
               AND key NOT IN (SELECT receiptKey FROM ops WHERE receiptKey IS NOT NULL AND state != 'done')""",
            arrayOf(cutoff)
        )
        // 45 days in ms: 45 × 86,400,000.
        db.execSQL(
            """DELETE FROM receipts WHERE issuedAt < ? AND key LIKE 'srv:%'
               AND key NOT IN (SELECT receiptKey FROM ops WHERE receiptKey IS NOT NULL AND state != 'done')""",
            arrayOf(now() - 3_888_000_000L)
        )
        // 3. Bookings dated before yesterday go.
        db.execSQL("DELETE FROM appts WHERE date < ?", arrayOf(OfflineRules.day(now() - 24 * 3_600_000L)))
        // 4. Marks follow their ops out.
        db.execSQL("DELETE FROM marks WHERE opId NOT IN (SELECT opId FROM ops)")
    }

    // ---- Receipts -------------------------------------------------------------

    private fun putReceipt(receipt: OffReceipt) {
        getDb().insertWithOnConflict("receipts", null, ContentValues().apply {
            put("key", receipt.key)
            // A blank id is stored as NULL.
            val iid = receipt.inv.id; put("id", if (iid.isBlank()) null else iid)
            put("no", receipt.inv.no); put("issuedAt", receipt.inv.issuedAt)
            put(
                "json",
                d.sealer.seal(OfflineJson.receipt(receipt).toString())
            )
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Stores the shop's server receipts of this kind and business locally.
     *  Keys in [protect] are left untouched. */
    private fun putServerReceipts(fetched: List<Invoice>, protect: Set<String>) {
        for (inv in fetched) {
            // Receipts of another kind or business are ignored.
            if (inv.kind != kind || inv.bizId != bizId) continue
            // Reuse the key of a stored receipt with the same id, else a server key.
            val key = getDb().rawQuery(
                "SELECT key FROM receipts WHERE id = ? LIMIT 1", arrayOf(inv.id)
            ).use { if (it.moveToFirst()) it.getString(0) else null } ?: "srv:" + inv.id
            if (key in protect) continue
            val prior = getReceipt(key)
            // The stored offline flag survives the overwrite.
            val offline = prior?.inv?.offline ?: inv.offline
            val stored = inv.copy(id = "", offline = offline, fromServer = true)
            val kept = if (prior != null) prior.copy(
                inv = stored, sync = if (prior.sync == "pending") "synced" else prior.sync
            ) else OffReceipt(key = key, inv = stored, sync = "synced")
            putReceipt(kept)
        }
    }

    override suspend fun open() {
        openLocked()
    }

    // ---- pin-wipe + receipts ------------------------------------------

    /** Pin-wipe: closes the database and forgets the in-memory queue. If pending
     *  or rejected ops exist, finished ops, unreferenced receipts, bookings and
     *  orphaned marks are deleted and the file is kept; otherwise the whole file
     *  is deleted and the device and counters are reset. Returns the number of
     *  pending ops. */
    override suspend fun pinWipe(): Int {
        openLocked()
        val db = getDb()
        // Only acked is returned; destroyed also counts rejected ops.
        val acked = db.rawQuery("SELECT COUNT(*) FROM ops WHERE state = 'pending'", null)
            .use { if (it.moveToFirst()) it.getInt(0) else 0 }
        val asked = db.rawQuery("SELECT COUNT(*) FROM ops WHERE state = 'rejected'", null)
            .use { if (it.moveToFirst()) it.getInt(0) else 0 }
        val destroyed = acked + asked
        // All-or-nothing: a failure partway rolls back every delete.
        if (destroyed > 0) {
            db.beginTransaction()
            try {
                // Pending and rejected ops stay; everything not tied to them goes.
                db.execSQL("DELETE FROM ops WHERE state = 'done'")
                // Runs after done ops are gone, so only receipts of pending or rejected ops
                // survive.
                db.execSQL(
                    "DELETE FROM receipts WHERE key NOT IN (SELECT receiptKey FROM ops WHERE receiptKey IS NOT NULL)"
                )
                db.execSQL("DELETE FROM appts")
                // receipt-mark rows follow their ops out (same orphan sweep purge() runs)
                db.execSQL("DELETE FROM marks WHERE opId NOT IN (SELECT opId FROM ops)")
                db.setTransactionSuccessful()
            } finally { db.endTransaction() }
        }
        // A failing close is ignored so the helper and queue are still reset below.
        try {
            helper?.close()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        helper = null
        // The next openLocked() rebuilds the queue from the table.
        pendingOps.clear()
        // Nothing left to keep: drop the file and reset identity and counters.
        if (destroyed == 0) {
            try {
                app.deleteDatabase(dbName)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
            dev = null; lastNo = 0; seqFloor = 0; asOf = 0; onlineAt = 0
        }
        return acked
    }

    override suspend fun receipts(limit: Int): List<OffReceipt> {
        openLocked()
        val out = ArrayList<OffReceipt>()
        getDb().rawQuery(
            "SELECT key, json FROM receipts ORDER BY issuedAt DESC LIMIT ${limit.coerceIn(1, 2000)}", null
        ).use { c ->
            while (c.moveToNext()) {
                // Rows that fail to open or parse are skipped.
                val r = try {
                    OfflineJson.receiptOf(c.getString(0), JSONObject(d.sealer.open(c.getString(1))))
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    null
                }
                if (r != null) out += r
            }
        }
        return out
    }

    override suspend fun receipt(key: String): OffReceipt? {
        openLocked()
        return getReceipt(key)
    }

    override suspend fun record(op: OffOp, approval: OffApproval): OffRecord {
        openLocked()
        return recordLocked(op, approval)
    }

}
