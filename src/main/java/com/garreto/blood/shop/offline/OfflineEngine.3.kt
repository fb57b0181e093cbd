package com.garreto.blood.shop.offline

import com.garreto.blood.shop.stock.expiredAsks
import com.garreto.blood.work.latinDigits
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONObject

class OfflineEngine(private val d: OfflineDeps) : OfflineStore {

    private var helper: OfflineDbHelper? = null
    private var chambers = listOf<OffChamber>()
    private val pendingOps = ArrayList<OpRow>()

    private fun apptJson(appt: OffAppt): JSONObject {
        val json = JSONObject().put("id", appt.id).put("day", appt.date)
            .put("chamberKey", appt.chamberKey).put("name", appt.name)
            .put("serial", appt.serial ?: JSONObject.NULL)
            .put("status", appt.status).put("start", appt.start).put("checkedIn", appt.checkedIn)
        // Advances of 0.004 or less are left out of the JSON.
        if (appt.advance > 0.004) json.put("advance", appt.advance)
        return json
    }

    // Falls back to the bare fields when the stored JSON does not parse as a full appointment.
    private fun apptOf(json: JSONObject): OffAppt =
        OfflineParse.appt(json, json.optString("status") == "walkin")
            ?: OffAppt(
                json.optString("id"), json.optString("day"), json.optString("chamberKey"),
                json.optString("name"), null, json.optString("status")
            )

    private fun bad(): Nothing = throw OffError("invalid", OfflineText.invalid())

    private fun bootstrapLocked(json: JSONObject) {
        openLocked()
        val snapshot = OfflineParse.snapshot(json)
        val db = getDb()
        db.beginTransaction()
        try {
            // The snapshot and saved state commit together or not at all; markOnline runs only
            // after the commit.
            applySnapshot(snapshot, true)
            saveState()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        markOnline()
    }

    private fun openChamberDay(day: String): OffChamberDay {
        openLocked()
        return chamberDayLocked(day)
    }

    private fun chamberDayLocked(day: String): OffChamberDay {
        val byId = LinkedHashMap<String, OffAppt>()
        getDb().rawQuery("SELECT json FROM appts WHERE date = ?", arrayOf(day)).use { c ->
            while (c.moveToNext()) {
                // A row that cannot be unsealed or parsed is skipped.
                val appt = try {
                    apptOf(JSONObject(d.sealer.open(c.getString(0))))
                } catch (e: Throwable) {
                    // TimeoutCancellationException is a CancellationException too, so it is
                    // excluded here and the row is skipped like any other failure; every other
                    // cancellation is rethrown so the coroutine still stops.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    null
                }
                if (appt != null) byId[appt.id] = appt
            }
        }
        // Appointments added while offline are still queued as effects of pending ops.
        for (row in pendingOps) {
            for (i in 0 until row.effects.length()) {
                val effect = row.effects.optJSONObject(i)
                if (effect != null && effect.optString("t") == "appt_add") {
                    val json = effect.optJSONObject("appt") ?: continue
                    val appt = apptOf(json).takeIf { it.date == day }
                    // A queued add replaces a stored row with the same id and is always shown as
                    // checked in.
                    if (appt != null) byId[appt.id] = appt.copy(checkedIn = true)
                }
            }
        }
        getDb().rawQuery("SELECT apptId, feeNo FROM marks", null).use { c ->
            while (c.moveToNext()) {
                val appt = byId[c.getString(0)] ?: continue
                val feeNo = c.getString(1)
                // A blank fee number still marks the appointment; a non-blank one sets feeNo and
                // leaves marked as it was.
                byId[appt.id] = if (feeNo.isBlank()) appt.copy(marked = true) else appt.copy(feeNo = feeNo)
            }
        }
        val appts = byId.values.sortedWith(
            compareBy<OffAppt>({ it.chamberKey }, { it.serial ?: 100000 }, { it.name })
        )
        // Chambers that only appear on appointments are listed under their key.
        val rooms = chambers.toMutableList()
        for (appt in appts) {
            if (appt.chamberKey.isBlank()) continue
            if (rooms.none { it.key == appt.chamberKey }) rooms.add(OffChamber(appt.chamberKey, appt.chamberKey))
        }
        return OffChamberDay(day, rooms, appts)
    }

    private fun checkPhone(phone: String, mobile: Boolean) {
        val digits = latinDigits(phone).filter { it.isDigit() || it == '+' }
        // A number with no digits is accepted, as if no phone were given.
        if (digits.isBlank()) return
        if (mobile) {
            if (OfflineRules.mobileOk(digits)) return
        } else if (OfflineRules.phoneOk(digits)) {
            return
        }
        throw OffError("invalid", OfflineText.badPhone())
    }

    private fun checkStock(lines: List<OffSaleLine>, day: String, allowMode: Boolean) {
        val sold = lines.withIndex().filter { if (allowMode) it.value.mode == "stock" else !it.value.itemId.isNullOrBlank() }
        if (sold.isEmpty()) return
        val items = itemMap(sold.mapNotNull { it.value.itemId })
        val adj = stockAdj()
        // Several lines can take the same medicine: total them against the stock.
        val ask = HashMap<String, Double>()
        for ((_, line) in sold) {
            val it = items[line.itemId ?: continue] ?: continue
            // Quantities are totalled in base units: 2 strips of 10 ask for 20. An unknown pack
            // counts as 1.
            ask[it.id] = (ask[it.id] ?: 0.0) + line.qty * (it.per(line.pack) ?: 1)
        }
        for ((i, line) in sold) {
            val itemId = line.itemId ?: ""
            val it = (if (itemId.isBlank()) null else items[itemId])
                ?: if (allowMode) throw OffStockError("stock_short", OfflineText.notInStock(), i, itemId, 0.0) else continue
            // Rounding to three decimals drops float drift from the adjustments, so 4.9999999
            // becomes 5.0.
            val have = Math.round((it.stock + (adj[itemId] ?: 0.0)) * 1000) / 1000.0
            val taking = ask[itemId] ?: 0.0
            // Adjustments can push stock below zero; messages never report a negative amount.
            val left = have.coerceAtLeast(0.0)
            val write = OfflineRules.expiredUnits(it.lots, have, day)
            val expiredNow = when {
                write != null -> it.counted && expiredAsks(have, write, taking)
                else -> OfflineRules.expired(it.expiry, day)
            }
            if (expiredNow) {
                if (!line.expiredOk) {
                    // Report only the units that are still saleable.
                    val saleable = if (write != null) Math.round((left - write).coerceAtLeast(0.0) * 1000) / 1000.0 else left
                    throw OffStockError("stock_expired", OfflineText.expiredItem(it.name), i, itemId, saleable)
                }
            }
            // The 1e-9 margin keeps an exact match from failing on float error. Only counted items
            // can run short.
            if (allowMode && it.counted && taking > have + 1e-9) throw OffStockError("stock_short",
                OfflineText.stockHas(it.name, left, it.unit, it.perStrip, it.perBox), i, itemId, left)
        }
    }

    private fun closeEngine() {
        try {
            helper?.close()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        // The helper is dropped even if close fails, and queued ops are discarded with it.
        helper = null
        pendingOps.clear()
    }

    private fun countIssues(pending: Boolean): Int {
        val where = if (pending) "seen = 0 AND state IN ('rejected', 'held')"
            else "seen = 0 AND state = 'done' AND warn IS NOT NULL AND warn != ''"
        return try {
            getDb().rawQuery("SELECT COUNT(*) FROM ops WHERE $where", null).use { c ->
                if (c.moveToFirst()) c.getInt(0) else 0
            }
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // A failed count reads as no issues.
            0
        }
    }
}
