package com.garreto.blood.shop.offline

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.CancellationException
import kotlin.math.abs

public class OfflineEngine(
  internal val deps: OfflineDeps,
) : OfflineStore {

  private var graceSavedAt: Long = 0L

  private var helper: OfflineDbHelper? = null

  private var maxSeen: Long = 0L

  private var onlineAt: Long = 0L

  private val pendingOps = ArrayList<OpRow>()

  private val _status = MutableStateFlow(OfflineStatus())

  /**
   * Rolls back the local effect of a failed op. Sale, lab bill and fee ops carry the whole
   * receipt, so only its sync state and note change.
   */
  private fun failedReceipt(receipt: OffReceipt, row: OpRow, held: Boolean, detail: String): OffReceipt {
    val status = if (held) "held" else "rejected"
    val touched = row.type == "sale" || row.type == "lab_bill" || row.type == "fee"
    if (touched) return receipt.copy(sync = status, note = detail)
    val invoice =
      when (row.type) {
        "pay" -> {
          val amount = row.data.optDouble("amount", 0.0)
          val payments = receipt.inv.payments
          // Removes only the last payment with the same time and an amount within 0.004, so one
          // failed payment never drops two equal ones.
          val index = payments.indexOfLast { p -> p.at == row.at && abs(p.amount - amount) < 0.004 }
          if (index < 0) receipt.inv
          else OfflineBuild.withPayments(receipt.inv, payments.filterIndexed { i, _ -> i != index })
        }

        "void" ->
          if (receipt.inv.voidedAt == row.at)
            // Undone only when this op set the void time; a later void stays in place.
            receipt.inv.copy(status = "issued", voidReason = "", voidedBy = "", voidedAt = 0)
          else receipt.inv
        else -> receipt.inv
      }
    val stillPending = pendingOps.any { it.receiptKey == receipt.key && it.opId != row.opId }
    // Other ops still pending for this receipt keep it "pending"; otherwise a "pending" receipt
    // becomes "synced" and a held or rejected state is kept.
    val nextSync = if (!stillPending) (if (receipt.sync == "pending") "synced" else receipt.sync) else "pending"
    return receipt.copy(inv = invoice, sync = nextSync, note = "${OfflineText.opName(row.type)}: $detail")
  }

  private fun findAppt(id: String): OffAppt? {
    getDb().rawQuery("SELECT json FROM appts WHERE id = ?", arrayOf(id)).use { c ->
      if (c.moveToFirst()) {
        val appt =
          try {
            apptOf(JSONObject(deps.sealer.open(c.getString(0))))
          } catch (e: Throwable) {
            // Cancellation is rethrown, but a timeout (itself a CancellationException) or a bad
            // sealed row only yields null.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
          }
        return appt
      }
    }
    // The create may itself still be in the pending batch.
    pendingOps.forEach { op ->
      for (i in 0 until op.effects.length()) {
        val effect = op.effects.optJSONObject(i) ?: continue
        if (effect.optString("t") == "appt_add") {
          val appointmentJson = effect.optJSONObject("appt")
          // An appointment created offline may exist only as an effect of a queued op; it is
          // returned marked pending.
          val appointment = appointmentJson?.let { apptOf(it) } ?: continue
          if (appointment.id == id) return appointment.copy(pending = true)
        }
      }
    }
    return null
  }

  // First sale, lab bill or fee op stored for a receipt, with its unsealed data.
  private fun findReceiptOp(receiptKey: String): Pair<String, JSONObject>? {
    getDb()
      .rawQuery(
        "SELECT opId, data FROM ops WHERE receiptKey = ? AND type IN ('sale', 'lab_bill', 'fee') LIMIT 1",
        arrayOf(receiptKey),
      )
      .use { c ->
        if (c.moveToFirst()) {
          return c.getString(0) to
            try {
              unpack(deps.sealer.open(c.getString(1))).data
            } catch (e: Throwable) {
              if (e is CancellationException && e !is TimeoutCancellationException) throw e
              JSONObject()
            }
        }
      }
    return null
  }

  private fun foldEffects(row: OpRow, receiptJson: JSONObject, serverDecrements: Set<String>, serverAddsAppointment: Boolean) {
    val db = getDb()
    for (i in 0 until row.effects.length()) {
      val effect = row.effects.optJSONObject(i) ?: continue
      when (effect.optString("t")) {
        "stock" -> {
          // Items in the skip set keep their stock; the others get the stored delta applied.
          if (!serverDecrements.contains(effect.optString("itemId"))) {
            val delta = effect.optDouble("delta", 0.0)
            db.execSQL("UPDATE items SET stock = stock + ? WHERE id = ?", arrayOf<Any>(delta, effect.optString("itemId")))
          }
        }

        "appt_add" ->
          if (!serverAddsAppointment) {
            effect.optJSONObject("appt")?.let { json ->
              val appt = apptOf(json)
              // The server's id and a positive serial replace the locally made ones; a blank id or
              // a serial of 0 keeps the local value.
              val confirmedId = receiptJson.optString("id").ifBlank { appt.id }
              val confirmedSerial = receiptJson.optInt("serial", appt.serial ?: 0).takeIf { it > 0 } ?: appt.serial
              val reconciled = appt.copy(id = confirmedId, serial = confirmedSerial, pending = false)
              val cv = ContentValues().apply {
                put("id", reconciled.id)
                put("date", reconciled.date)
                put("json", deps.sealer.seal(apptJson(reconciled).toString()))
              }
              // An appointment row with the same id is kept as is.
              db.insertWithOnConflict("appts", null, cv, SQLiteDatabase.CONFLICT_IGNORE)
            }
          }
      }
    }
  }

  // guards -----------------------------------------------------------------------------------

  private fun gate(): String {
    val t = now()
    if (onlineAt <= 0) return "ok" // no online login recorded yet
    // A clock more than 10 minutes (600_000 ms) behind the latest time seen is treated as rolled
    // back.
    if (t < maxSeen - 600_000) return "clock"
    if (t > maxSeen) {
      maxSeen = t
      // Writes the grace state at most once every 5 minutes (300_000 ms), not on every call.
      if (t - graceSavedAt > 300_000) saveGrace()
    }
    // Offline use ends 7 days (604_800_000 ms) after the last online login, measured from the
    // later of now and the latest time seen, so moving the clock back does not extend it.
    return if (maxOf(t, maxSeen) - onlineAt >= 7 * 24 * 3_600_000) "login_expired" else "ok"
  }

  private fun getDb(): SQLiteDatabase =
    helper?.writableDatabase ?: throw
      OffError(
        if (_status.value.revoked) "device_revoked" else "not_ready",
        if (_status.value.revoked) OfflineText.revoked() else OfflineText.notReady(),
      )

  // row mappers (json → model) ---------------------------------------------------------------

  private fun getReceipt(key: String): OffReceipt? =
    getDb().rawQuery("SELECT json FROM receipts WHERE key = ?", arrayOf(key)).use { c ->
      if (c.moveToFirst())
        try {
          OfflineJson.receiptOf(key, JSONObject(deps.sealer.open(c.getString(0))))
        } catch (e: Throwable) {
          if (e is CancellationException && e !is TimeoutCancellationException) throw e
          null
        }
      else null
    }

  // io helper --------------------------------------------------------------------------------

  private suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) { block() }

  private fun isRevoked(e: OffApiError) =
    e.code == "device_revoked" || (e.status == 403 && e.code?.contains("revoked") == true)

  private fun loadIssues(engine: OfflineEngine): List<OffIssue> {
    engine.openLocked()
    val out = ArrayList<OffIssue>()
    engine.getDb()
      .rawQuery(
        "SELECT opId, type, no, at, result, state, warn, summary FROM ops WHERE seen = 0 AND (state IN ('rejected', 'held') OR (state = 'done' AND warn IS NOT NULL AND warn != '')) ORDER BY seq DESC LIMIT 100",
        null,
      )
      .use { c ->
        while (c.moveToNext()) {
          val resultJson =
            try {
              JSONObject(c.getString(4) ?: "{}")
            } catch (e: Throwable) {
              if (e is CancellationException && e !is TimeoutCancellationException) throw e
              JSONObject()
            }
          val state = c.getString(5)
          val needsAttention = state == "rejected" || state == "held"
          val text =
            if (needsAttention) resultJson.optString("error") else c.getString(6) ?: ""
          val warningArray = resultJson.optJSONArray("warns")
          // Warnings come from the result's "warns" list without blanks; failing that, the warn
          // column as a single entry.
          val warnings =
            warningArray?.let { a -> (0 until a.length()).map { i -> a.optString(i) }.filter { s -> s.isNotBlank() } }
              ?: (c.getString(6)?.takeIf { it.isNotBlank() }?.let { listOf(it) } ?: emptyList())
          out.add(
            OffIssue(
              opId = c.getString(0),
              type = c.getString(1),
              no = c.getString(2),
              at = c.getLong(3),
              text = text,
              message = resultJson.optString("message"),
              needsAttention = needsAttention,
              summary = c.getString(7) ?: "",
              held = state == "held",
              warnings = warnings,
            ),
          )
        }
      }
    return out
  }

  // item → JSON ------------------------------------------------------------------------------
  private fun itemJson(item: OffItem): JSONObject {
    // Stored as "uncounted", the inverse of counted. Optional fields below are written only when
    // set, so a missing key means null.
    val out = JSONObject().put("id", item.id).put("name", item.name).put("price", item.price).put("stock", item.stock).put("unit", item.unit).put("expiry", item.expiry).put("review", item.review).put("uncounted", !item.counted)
    if (item.cost != null) out.put("cost", item.cost.toDouble())
    if (item.code != null) out.put("code", item.code)
    if (item.perStrip != null) out.put("perStrip", item.perStrip)
    if (item.perBox != null) out.put("perBox", item.perBox)
    if (item.lots != null) {
      out.put(
        "lots",
        org.json.JSONArray(item.lots.map { l -> JSONObject().put("expiry", l.expiry).put("qty", l.qty) })
      )
    }
    return out
  }

}
