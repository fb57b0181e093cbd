package com.garreto.blood.shop.offline

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONArray
import org.json.JSONObject

class OfflineEngine(
    internal val d: OfflineDeps,
) : OfflineStore {

    private var biz: OffBiz? = null
    private var demo: Boolean = false
    /** True once biz came from a server snapshot. */
    private var serverBiz = false
    private var homeFee: Double? = null
    private var discountPct: Double? = null
    private var chambers: List<OffChamber>? = null
    private val pendingOps = arrayListOf<OpRow>()
    internal var asOf = 0L
    private var seqFloor = 0

    /** Applies a sync reply to the sent batch; returns how many ops the server accepted. */
    private fun applyResults(batch: List<OpRow>, reply: JSONObject): Int {
        val db = getDb()
        val resultsArr = reply.optJSONArray("results") ?: JSONArray()
        val byOp = hashMapOf<String, JSONObject>()
        for (i in 0 until resultsArr.length()) {
            val row = resultsArr.optJSONObject(i) ?: continue
            byOp[row.optString("opId").lowercase()] = row
        }
        val delta = reply.optJSONObject("delta")?.let { OfflineParse.snapshot(it) }
        (reply.optJSONObject("delta")?.optJSONArray("people") ?: reply.optJSONArray("people"))?.let {
            try {
                d.onPeople(it)
            } catch (t: Throwable) {
                // Cancellation is rethrown so the sync can stop, but a timeout is not. Any other
                // failure in the people callback is swallowed so the rest of the reply still
                // applies.
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
            }
        }
        var done = 0
        val handled = hashSetOf<String>()
        val fixups = hashMapOf<String, Pair<String, JSONObject>>()
        db.beginTransaction()
        try {
            (reply.opt("asOf") as? Number)?.toLong()?.let { if (it > 0) asOf = it }
            for (op in batch) {
                // Ops with no result in the reply stay pending untouched. Matching ignores case on
                // both sides.
                val r = byOp[op.opId.lowercase()] ?: continue
                val warn = (r.optJSONArray("warns")?.let { a -> (0 until a.length()).map { a.optString(it) } } ?: emptyList()).filter { it.isNotBlank() }
                if (r.optBoolean("ok")) {
                    val askedIds = delta?.items?.map { it.id }?.toSet() ?: emptySet()
                    foldEffects(op, r, askedIds, delta?.appts != null)
                    // A top-level warn wins unless it is blank or the literal text "null".
                    // Otherwise the first non-blank entry of warns is used.
                    val w = r.optString("warn").takeUnless { it.isBlank() || it == "null" } ?: warn.firstOrNull()
                    db.update("ops", ContentValues().apply {
                        put("state", "done")
                        put("result", JSONObject().put("ok", true).put("id", r.optString("id")).put("no", r.optString("no")).put("warn", w ?: "").put("warns", JSONArray(warn)).toString())
                        put("doneAt", now())
                        // Finished ops keep their data with the phone scrubbed, and their effects
                        // are emptied.
                        put("data", d.sealer.seal(OfflineJson.scrubPhone(op.data).toString()))
                        put("effects", d.sealer.seal("[]"))
                        put("warn", w)
                        put("tries", 0)
                    }, "opId = ?", arrayOf(op.opId))
                    op.receiptKey?.let { markReceipt(op, r, w, handled) }
                    handled.add(op.opId)
                    done++
                } else if (r.optString("error") == "verify_collision" && op.type in setOf("sale", "lab_bill", "fee") && op.receiptKey != null) {
                    fixups[op.opId] = reissue(op)
                } else if (!r.optBoolean("retry") && r.optString("error") != "running") {
                    val held = r.optBoolean("held")
                    val code = r.optString("error").ifBlank { "rejected" }
                    val message = r.optString("message").ifBlank { OfflineText.errorCode(code) }
                    db.update("ops", ContentValues().apply {
                        put("state", if (held) "held" else "rejected")
                        put("result", JSONObject().put("ok", false).put("held", held).put("error", code).put("message", message).toString())
                        put("doneAt", now())
                        put("effects", d.sealer.seal("[]"))
                    }, "opId = ?", arrayOf(op.opId))
                    db.delete("marks", "opId = ?", arrayOf(op.opId))
                    op.receiptKey?.let { key -> getReceipt(key)?.let { putReceipt(it.failedReceipt(op, held, message)) } }
                    handled.add(op.opId)
                } else {
                    db.execSQL("UPDATE ops SET tries = tries + 1, result = ? WHERE opId = ?",
                        arrayOf(JSONObject().put("ok", false).put("error", r.optString("error")).put("message", r.optString("message")).toString(), op.opId))
                }
            }
            // pendingOps is not pruned yet, so this passes the receipt keys of ops this reply left
            // unsettled.
            delta?.let { snap -> applySnapshot(snap, replace = false, handled = pendingOps.filter { it.opId !in handled }.mapNotNull { it.receiptKey }.toSet()) }
            saveState()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // Memory is pruned only after commit. If the transaction throws, the rows roll back and
        // this list stays as it was.
        pendingOps.removeAll { it.opId in handled }
        fixups.forEach { (oldOp, fix) ->
            pendingOps.firstOrNull { it.opId == oldOp }?.let { row ->
                if (row.wire != null) {
                    val fixed = fix.second.toString()
                    // A wired row is re-signed over its new data and new opId, and its approval is
                    // cleared.
                    row.staffSig = resign(row, fixed, fix.first)
                    row.wire = fixed
                    row.approvedBy = null
                }
                row.opId = fix.first
                row.data = fix.second
            }
            // Dependent ops reference the old opId in data.invoice.opId.
            pendingOps.forEach { dep ->
                val inv = dep.data.optJSONObject("invoice") ?: return@forEach
                if (inv.optString("opId") != oldOp) return@forEach
                inv.put("opId", fix.first)
                if (dep.wire != null) {
                    val fixed = dep.data.toString()
                    dep.staffSig = resign(dep, fixed, dep.opId)
                    dep.wire = fixed
                    dep.approvedBy = null
                }
            }
        }
        markOnline()
        return done
    }

    private fun applySnapshot(snap: OffSnapshot, replace: Boolean, handled: Set<String>): Set<String> {
        val db = getDb()
        val askedIds = hashSetOf<String>()
        snap.items?.let { items ->
            if (replace) db.delete("items", null, null)
            for (item in items) {
                askedIds.add(item.id)
                db.insertWithOnConflict("items", null, ContentValues().apply {
                    put("id", item.id)
                    put("name", item.name)
                    put("search", search(item.name + (item.code?.let { " $it" } ?: "")))
                    put("stock", item.stock)
                    put("json", itemJson(item).toString())
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
        }
        snap.ids?.let { ids ->
            val known = mutableListOf<String>()
            db.rawQuery("SELECT id FROM items", null).use { c ->
                while (c.moveToNext()) known.add(c.getString(0))
            }
            // ids is the full server set. Any local item missing from it is deleted, including
            // ones upserted above.
            known.forEach { if (it !in ids) db.delete("items", "id = ?", arrayOf(it)) }
        }
        snap.lab?.let { lab ->
            db.delete("lab_prices", null, null)
            for (t in lab.items) {
                db.insertWithOnConflict("lab_prices", null, ContentValues().apply {
                    put("id", t.id)
                    put("name", t.name)
                    put("json", JSONObject().put("id", t.id).put("name", t.name).put("price", t.price).put("code", t.code).toString())
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
            // discountPct is always overwritten, even with null. homeFee is kept when the lab
            // carries none.
            discountPct = lab.discountPct
            if (lab.homeFee != null) homeFee = lab.homeFee
        }
        // A fee up to 0.004 counts as no fee. For example, 0.004 gives null and 0.01 is kept.
        if (kind == "lab") snap.labHomeFee?.let { homeFee = if (it > 0.004) it else null }
        snap.appts?.let { appts ->
            db.delete("appts", null, null)
            for (a in appts) {
                db.insertWithOnConflict("appts", null, ContentValues().apply {
                    put("id", a.id)
                    put("date", a.date)
                    put("json", d.sealer.seal(apptJson(a).toString()))
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
        }
        snap.chambers?.let { chambers = it }
        snap.biz?.let { biz = it; serverBiz = true }
        snap.demo?.let { demo = it }
        snap.receipts?.let { putServerReceipts(it, handled) }
        // The floor never drops. nextSeq 42 gives 41 unless the floor is already higher.
        if (snap.nextSeq > 0) seqFloor = maxOf(seqFloor, snap.nextSeq - 1)
        // Server asOf wins. A full replace without one stamps the local time, and a partial delta
        // leaves asOf as it was.
        when {
            snap.asOf > 0 -> asOf = snap.asOf
            replace -> asOf = now()
        }
        // This set is empty when the snapshot has no items list.
        return askedIds
    }

}
