/*
 * Keeps one offline store for a user, kind and business in its own SQLite file. Operations
 * recorded while offline are checked, numbered, signed when a desk signer is present, sealed and
 * queued in the ops table along with their stock and appointment effects, receipts and marks. An
 * in-memory queue (pendingOps) mirrors the pending rows and feeds derived views such as stock
 * adjustments, chamber days and receipt sync states. sync sends that queue in batches, and
 * applyResults folds each reply back into the tables, while snapshots from bootstrap or reply
 * deltas replace or merge the catalog, lab prices, appointments and server receipts. Public
 * suspend methods take lock (sync, close and pinWipe take syncLock first) and run database work on
 * the IO dispatcher; the *Locked helpers expect the caller to hold lock. A grace clock (onlineAt,
 * maxSeen, skew) blocks recording after seven days without contact or when the clock runs
 * backwards.
 */
package com.garreto.blood.shop.offline

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteFullException
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.security.KeystoreHealth
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.Invoice
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.invoice.InvoiceKinds
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.shop.counter.DeskKey
import com.garreto.blood.shop.stock.expiredAsks
import com.garreto.blood.shop.stock.wholeBase
import com.garreto.blood.work.latinDigits
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * One (uid, kind, bizId) offline engine, backed by its own database file.
 */
class OfflineEngine(
  context: Context,
  override val kind: String,
  override val bizId: String,
  internal val uid: String,
  internal val d: OfflineDeps,
  internal val shop: Boolean,
) : OfflineStore {
  /**
   * The file name is derived from a hash of uid, kind and bizId, so each combination of the three
   * gets a separate database file.
   */
  internal val dbName = "offline-" + OfflineSig.hashName("$uid|$kind|$bizId") + ".db"
  private val appCtx = context.applicationContext
  /**
   * Guards the in-memory fields and the database handle; every public read or write takes it, and
   * the *Locked helpers assume it is already held.
   */
  private val lock = Mutex()
  /**
   * Held for a whole sync run, and by close and pinWipe before they take lock, so the database
   * cannot be closed or wiped between a batch being sent and its reply being applied.
   */
  private val syncLock = Mutex()
  private val _status = MutableStateFlow(OfflineStatus(kind = kind, bizId = bizId))
  override val status: StateFlow<OfflineStatus> = _status.asStateFlow()

  /**
   * Set when a sync reply reports the device as revoked and saved with the state; while true,
   * recordLocked refuses new operations.
   */
  @Volatile private var removing = false

  private var dev: OffDevice? = null
  private var serverBiz = false
  private var demo = false
  /**
   * Server time minus device time in milliseconds; now() adds it, and learnTime moves onlineAt and
   * maxSeen by the same shift whenever it changes.
   */
  private var skew = 0L
  /**
   * Time of the last applied snapshot: the server's asOf when one is sent, else now() on a full
   * replace.
   */
  internal var asOf = 0L
  private var discountPct: Double? = null
  private var biz = OffBiz("")
  private var homeFee: Double? = null
  /**
   * Highest now() seen since the last online contact; gate reports "clock" when the current time
   * falls more than ten minutes below it.
   */
  private var maxSeen = 0L
  /**
   * Time of the last processed bootstrap or sync reply; zero means no online login has been
   * recorded, and gate then lets everything through.
   */
  private var onlineAt = 0L
  /**
   * Number of pending rows whose data could not be unsealed at the last load; it is added to the
   * pending count so those rows are not hidden from the user.
   */
  private var unreadable = 0

  private var helper: OfflineDbHelper? = null

  /**
   * gate writes the grace row only when more than five minutes have passed since this time, which
   * keeps the meta table from being rewritten on every check.
   */
  private var graceSavedAt = 0L
  /**
   * Last invoice counter used on this device. The next number is max(lastNo, seqFloor) + 1, so
   * lastNo 7 with seqFloor 11 gives 12.
   */
  private var lastNo: Int = 0
  /**
   * Raised from the server's nextSeq minus one and never lowered, so local numbering resumes after
   * numbers the server has already seen.
   */
  private var seqFloor: Int = 0
  /**
   * nextOpSeq takes the larger of MAX(seq)+1 and lastOpSeq+1. If purge has removed every row while
   * lastOpSeq is 40, the next op still gets 41 and a seq is not reused.
   */
  private var lastOpSeq: Long = 0L
  private var chambers = listOf<OffChamber>()
  /**
   * In-memory copy of the pending ops in seq order. loadPending fills it, recordLocked appends
   * after commit, and applyResults removes handled ops; close and wipe clear it, and openLocked
   * reloads it because helper is then null.
   */
  private val pendingOps = ArrayList<OpRow>()

  /**
   * An Adjust of kind "writeoff" must give one of these reasons or it is refused as invalid.
   */
  private val writeOffReasons = setOf("expired", "damaged", "lost", "supplier", "other")
  private val deps: OfflineDeps get() = d
  /**
   * Every use goes through getDb, so code that reaches the database after close or wipe throws
   * not_ready or device_revoked instead of touching a stale handle.
   */
  private val db: SQLiteDatabase get() = getDb()

  /** Maps an API failure to the error shown to the user. */
  private fun apiError(e: OffApiError): OffError {
    // Status 0 means no response arrived. The text depends on whether a device is registered:
    // before registration the user is told to go online, afterwards that sending failed.
    if (e.status == 0) return OffError("need_online", if (dev == null) OfflineText.needOnline() else OfflineText.sendFailed())
    if (e.code == "feature_off") return OffError("feature_off", e.userText(OfflineText.featureOff()))
    if (e.code == "bad_device_sig") return OffError("bad_sig", OfflineText.badSig())
    // Revocation is checked after bad_device_sig, so that code maps to bad_sig even when it comes
    // with a 403.
    if (isRevoked(e)) return OffError("device_revoked", OfflineText.revoked())
    return OffError(e.code ?: "failed", e.userText(OfflineText.invalid()))
  }


    /** Applies a sync reply to the sent batch; returns how many ops the server accepted. */
    private fun applyResults(batch: List<OpRow>, reply: JSONObject): Int {
        // Matches each sent op to its result by opId, marks the op done, final (rejected or held)
        // or retried, merges any delta snapshot and the server asOf, saves state, and only after
        // the commit trims the in-memory queue and patches reissued ops.
        val db = getDb()
        // Results are indexed by lowercased opId so that a reply with different letter case still
        // matches the locally generated ids.
        val resultsArr = reply.optJSONArray("results") ?: JSONArray()
        val byOp = hashMapOf<String, JSONObject>()
        for (i in 0 until resultsArr.length()) {
            val row = resultsArr.optJSONObject(i) ?: continue
            byOp[row.optString("opId").lowercase()] = row
        }
        // The delta is parsed before the transaction; the ids of its items tell foldEffects which
        // stock rows the server already sends with this reply.
        val delta = reply.optJSONObject("delta")?.let { OfflineParse.snapshot(it) }
        (reply.optJSONObject("delta")?.optJSONArray("people") ?: reply.optJSONArray("people"))?.let {
            // People are handed over outside the transaction and any failure is swallowed. A
            // timeout is a CancellationException subclass but is treated as an ordinary failure
            // here, while other cancellations still propagate.
            try {
                d.onPeople(it)
            } catch (t: Throwable) {
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
            }
        }
        // done counts accepted ops for the return value, handled collects ops that leave the
        // queue, and fixups maps an old opId to the new id and data from reissue.
        var done = 0
        val handled = hashSetOf<String>()
        val fixups = hashMapOf<String, Pair<String, JSONObject>>()
        // Op states, effects, receipts, the delta and the saved state are committed together, so a
        // failure part way leaves every op pending and the queue untouched.
        db.beginTransaction()
        try {
            (reply.opt("asOf") as? Number)?.toLong()?.let { if (it > 0) asOf = it }
            for (op in batch) {
                // An op with no result row is left as it is and stays pending for a later round or
                // run.
                val r = byOp[op.opId.lowercase()] ?: continue
                // Blank entries in the warns array are dropped; the list is stored on the result
                // and shown by loadIssues.
                val warn = (r.optJSONArray("warns")?.let { a -> (0 until a.length()).map { a.optString(it) } } ?: emptyList()).filter { it.isNotBlank() }
                if (r.optBoolean("ok")) {
                    // Items present in the delta will be overwritten by the server's stock below,
                    // so their local deltas are skipped to avoid counting the same sale twice.
                    val askedIds = delta?.items?.map { it.id }?.toSet() ?: emptySet()
                    // When the delta carries appointments, the appts table is replaced from it, so
                    // a queued walk-in is not inserted a second time by foldEffects.
                    foldEffects(op, r, askedIds, delta?.appts != null)
                    // The single "warn" field wins unless it is blank or the literal text "null";
                    // otherwise the first non-blank entry of warns is used.
                    val w = r.optString("warn").takeUnless { it.isBlank() || it == "null" } ?: warn.firstOrNull()
                    // A done row keeps its data with phone numbers scrubbed and its effects
                    // emptied, and tries is reset, so purge can later drop it.
                    db.update("ops", ContentValues().apply {
                        put("state", "done")
                        put("result", JSONObject().put("ok", true).put("id", r.optString("id")).put("no", r.optString("no")).put("warn", w ?: "").put("warns", JSONArray(warn)).toString())
                        put("doneAt", now())
                        put("data", d.sealer.seal(OfflineJson.scrubPhone(op.data).toString()))
                        put("effects", d.sealer.seal("[]"))
                        put("warn", w)
                        put("tries", 0)
                    }, "opId = ?", arrayOf(op.opId))
                    // The chosen warning is passed as markReceipt's verifyUrl argument, which ends
                    // up in the receipt's warn field; handled lets earlier ops of the same batch
                    // stop holding the receipt in pending.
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
                    op.receiptKey?.let { key -> getReceipt(key)?.let { putReceipt(failedReceipt(it, op, held, message)) } }
                    handled.add(op.opId)
                } else {
                    // Retryable and "running" results leave the op pending, add one to tries, and
                    // keep the last error text in result.
                    db.execSQL("UPDATE ops SET tries = tries + 1, result = ? WHERE opId = ?",
                        arrayOf(JSONObject().put("ok", false).put("error", r.optString("error")).put("message", r.optString("message")).toString(), op.opId))
                }
            }
            // Receipts of ops still queued after this batch, including reissued ones, are
            // protected so that the server copy in the delta does not overwrite a local receipt
            // that is still pending.
            delta?.let { snap -> applySnapshot(snap, replace = false, handled = pendingOps.filter { it.opId !in handled }.mapNotNull { it.receiptKey }.toSet()) }
            saveState()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // The queue is trimmed only after the commit. If the transaction throws, the rows roll
        // back and pendingOps still matches them.
        pendingOps.removeAll { it.opId in handled }
        fixups.forEach { (oldOp, fix) ->
            pendingOps.firstOrNull { it.opId == oldOp }?.let { row ->
                if (row.wire != null) {
                    val fixed = fix.second.toString()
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
        // Any processed reply counts as online contact and restarts the seven-day grace period.
        markOnline()
        return done
    }

    /**
     * Merges a snapshot into the tables. replace=true clears items first; lab prices and
     * appointments are replaced whenever they are present; ids removes local items the server no
     * longer lists. Returns the ids of the items written.
     */
    private fun applySnapshot(snap: OffSnapshot, replace: Boolean, handled: Set<String> = emptySet()): Set<String> {
        val db = getDb()
        val askedIds = hashSetOf<String>()
        snap.items?.let { items ->
            if (replace) db.delete("items", null, null)
            for (item in items) {
                askedIds.add(item.id)
                db.insertWithOnConflict("items", null, ContentValues().apply {
                    put("id", item.id)
                    put("name", item.name)
                    // The search column holds the lowercased, space-collapsed name followed by the
                    // code, which is the same normalisation items() applies to a query.
                    put("search", search(item.name + (item.code?.let { " $it" } ?: "")))
                    put("stock", item.stock)
                    put("json", itemJson(item).toString())
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
        }
        // ids is the server's full id list, so any local item missing from it is deleted even
        // during a delta merge.
        snap.ids?.let { ids ->
            val known = mutableListOf<String>()
            db.rawQuery("SELECT id FROM items", null).use { c ->
                while (c.moveToNext()) known.add(c.getString(0))
            }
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
            discountPct = lab.discountPct
            if (lab.homeFee != null) homeFee = lab.homeFee
        }
        // For lab engines a fee of 0.004 or less clears the home fee: 0.0 gives null, 150 gives
        // 150.
        if (kind == "lab") snap.labHomeFee?.let { homeFee = if (it > 0.004) it else null }
        snap.appts?.let { appts ->
            db.delete("appts", null, null)
            for (a in appts) {
                db.insertWithOnConflict("appts", null, ContentValues().apply {
                    put("id", a.id)
                    put("date", a.date)
                    // Only the JSON is sealed; id and date stay plain so chamberDayLocked,
                    // findAppt and purge can query by them.
                    put("json", d.sealer.seal(apptJson(a).toString()))
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
        }
        snap.chambers?.let { chambers = it }
        snap.biz?.let { biz = it; serverBiz = true }
        snap.demo?.let { demo = it }
        // Receipt keys in handled (ops still pending locally) are skipped by putServerReceipts.
        snap.receipts?.let { putServerReceipts(it, handled) }
        // seqFloor only rises: nextSeq 12 gives a floor of 11, so the next local number is at
        // least 12.
        if (snap.nextSeq > 0) seqFloor = maxOf(seqFloor, snap.nextSeq - 1)
        // A snapshot without asOf still stamps the current time on a full replace, while a delta
        // without it leaves asOf unchanged.
        when {
            snap.asOf > 0 -> asOf = snap.asOf
            replace -> asOf = now()
        }
        return askedIds
    }

    private fun apptJson(appt: OffAppt): JSONObject {
        // The date is stored under "day", the field apptOf reads back.
        val json = JSONObject().put("id", appt.id).put("day", appt.date)
            .put("chamberKey", appt.chamberKey).put("name", appt.name)
            .put("serial", appt.serial ?: JSONObject.NULL)
            .put("status", appt.status).put("start", appt.start).put("checkedIn", appt.checkedIn)
        // An advance of 0.004 or less is left out of the JSON.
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

    /**
     * Returning Nothing lets bad() stand on the right of an elvis or in an if, as in
     * recordLocked's item and unit lookups.
     */
    private fun bad(): Nothing = throw OffError("invalid", OfflineText.invalid())

    /**
     * Opens the store if needed, replaces all snapshot data in one transaction, saves state and
     * then records online contact.
     */
    private fun bootstrapLocked(json: JSONObject) {
        openLocked()
        val snapshot = OfflineParse.snapshot(json)
        val db = getDb()
        db.beginTransaction()
        try {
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

    /**
     * Builds one day's view in three passes over a LinkedHashMap keyed by appointment id, so later
     * sources override earlier ones: stored rows, then queued walk-ins, then marks.
     */
    private fun chamberDayLocked(day: String): OffChamberDay {
        val byId = LinkedHashMap<String, OffAppt>()
        getDb().rawQuery("SELECT json FROM appts WHERE date = ?", arrayOf(day)).use { c ->
            while (c.moveToNext()) {
                // A row that cannot be unsealed or parsed is skipped.
                val appt = try {
                    apptOf(JSONObject(d.sealer.open(c.getString(0))))
                } catch (e: Throwable) {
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
                    // checked in, and as made on this phone.
                    if (appt != null) byId[appt.id] = appt.copy(checkedIn = true, local = true)
                }
            }
        }
        // A mark with a blank feeNo comes from a check-in and only sets marked; a non-blank one
        // comes from a fee and carries its invoice number. Marks for appointments not in this
        // day's map are ignored.
        getDb().rawQuery("SELECT apptId, feeNo FROM marks", null).use { c ->
            while (c.moveToNext()) {
                val appt = byId[c.getString(0)] ?: continue
                val feeNo = c.getString(1)
                byId[appt.id] = if (feeNo.isBlank()) appt.copy(marked = true) else appt.copy(feeNo = feeNo)
            }
        }
        // Sorted by chamber key, then serial, with a missing serial treated as 100000 so it sorts
        // after numbered ones, then by name.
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
        // Digits in other scripts are turned into Latin digits, and everything except digits and
        // '+' is removed before the check.
        val digits = latinDigits(phone).filter { it.isDigit() || it == '+' }
        // An empty phone passes, so the field is optional.
        if (digits.isBlank()) return
        // Walk-in and fee phones use the mobile rule; sale and lab phones use the general phone
        // rule.
        if (mobile) {
            if (OfflineRules.mobileOk(digits)) return
        } else if (OfflineRules.phoneOk(digits)) {
            return
        }
        throw OffError("invalid", OfflineText.badPhone())
    }

    private fun checkStock(lines: List<OffSaleLine>, day: String, allowMode: Boolean) {
        // With stock mode on, only lines marked "stock" are checked; with it off, every line tied
        // to an item is checked. Indexes are kept so the error can name the offending line.
        val sold = lines.withIndex().filter { if (allowMode) it.value.mode == "stock" else !it.value.itemId.isNullOrBlank() }
        if (sold.isEmpty()) return
        val items = itemMap(sold.mapNotNull { it.value.itemId })
        val adj = stockAdj()
        // Several lines can take the same medicine: total them against the stock.
        val ask = HashMap<String, Double>()
        for ((_, line) in sold) {
            val it = items[line.itemId ?: continue] ?: continue
            // Quantities are summed in base units: two lines of 2 strips each on a 10-per-strip
            // item ask for 40 units.
            ask[it.id] = (ask[it.id] ?: 0.0) + line.qty * (it.per(line.pack) ?: 1)
        }
        for ((i, line) in sold) {
            val itemId = line.itemId ?: ""
            val it = (if (itemId.isBlank()) null else items[itemId])
                ?: if (allowMode) throw OffStockError("stock_short", OfflineText.notInStock(), i, itemId, 0.0) else continue
            // Available stock is the stored value plus pending reservations, rounded to
            // thousandths: 10 stored and -3.5 pending give 6.5.
            val have = Math.round((it.stock + (adj[itemId] ?: 0.0)) * 1000) / 1000.0
            val taking = ask[itemId] ?: 0.0
            val left = have.coerceAtLeast(0.0)
            val write = OfflineRules.expiredUnits(it.lots, have, day)
            // When lot data yields expired units, the line counts as expired only for counted
            // items where expiredAsks says the request reaches those units; otherwise the item's
            // single expiry date decides.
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
            // Shortage is checked only in stock mode and only for counted items, with a 1e-9
            // tolerance for rounding.
            if (allowMode && it.counted && taking > have + 1e-9) throw OffStockError("stock_short",
                OfflineText.stockHas(it.name, left, it.unit, it.perStrip, it.perBox), i, itemId, left)
        }
    }

    /**
     * Close errors are ignored so the handle and queue are always reset; the next openLocked
     * reopens the file and reloads the queue.
     */
    private fun closeEngine() {
        try {
            helper?.close()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        helper = null
        pendingOps.clear()
    }

    /**
     * pending=true counts unseen rejected or held ops; false counts unseen done ops with a
     * warning. Any failure returns 0 so a status update never throws.
     */
    private fun countIssues(pending: Boolean): Int {
        val where = if (pending) "seen = 0 AND state IN ('rejected', 'held')"
            else "seen = 0 AND state = 'done' AND warn IS NOT NULL AND warn != ''"
        return try {
            getDb().rawQuery("SELECT COUNT(*) FROM ops WHERE $where", null).use { c ->
                if (c.moveToFirst()) c.getInt(0) else 0
            }
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            0
        }
    }

  /**
   * Rolls a receipt back after a final failure. An issuing op keeps its invoice and is marked held
   * or rejected; a pay removes its own payment; a void is undone when its time matches; the sync
   * state stays pending while other queued ops still target the receipt.
   */
  private fun failedReceipt(receipt: OffReceipt, row: OpRow, held: Boolean, detail: String): OffReceipt {
    val status = if (held) "held" else "rejected"
    val touched = row.type == "sale" || row.type == "lab_bill" || row.type == "fee"
    if (touched) return receipt.copy(sync = status, syncError = detail)
    val invoice =
      when (row.type) {
        "pay" -> {
          val amount = row.data.optDouble("amount", 0.0)
          val payments = receipt.inv.payments
          // The payment is found by op time and amount within 0.004, taking the last match, so of
          // two equal payments made at the same moment only one is removed.
          val index = payments.indexOfLast { p -> p.at == row.at && abs(p.amount - amount) < 0.004 }
          if (index < 0) receipt.inv
          else OfflineBuild.withPayments(receipt.inv, payments.filterIndexed { i, _ -> i != index })
        }

        "void" ->
          if (receipt.inv.voidedAt == row.at)
            receipt.inv.copy(status = "issued", voidReason = "", voidedByName = "", voidedAt = 0)
          else receipt.inv
        else -> receipt.inv
      }
    val stillPending = pendingOps.any { it.receiptKey == receipt.key && it.opId != row.opId }
    // Without other queued ops, a pending receipt becomes synced and any other state is kept; the
    // error text names the failed operation type.
    val nextSync = if (!stillPending) (if (receipt.sync == "pending") "synced" else receipt.sync) else "pending"
    return receipt.copy(inv = invoice, sync = nextSync, syncError = "${OfflineText.opName(row.type)}: $detail")
  }

  /**
   * Looks in the stored appointments first and then among queued walk-ins. If a stored row exists
   * but cannot be read, null is returned without looking in the queue.
   */
  private fun findAppt(id: String): OffAppt? {
    getDb().rawQuery("SELECT json FROM appts WHERE id = ?", arrayOf(id)).use { c ->
      if (c.moveToFirst()) {
        val appt =
          try {
            apptOf(JSONObject(deps.sealer.open(c.getString(0))))
          } catch (e: Throwable) {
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
          val appointment = appointmentJson?.let { apptOf(it) } ?: continue
          // A match from the queue is flagged as pending because the server has not confirmed it
          // yet.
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
              // Unreadable data gives an empty object, so a void of that receipt finds no lines
              // and adds no stock effects.
              unpack(deps.sealer.open(c.getString(1))).data
            } catch (e: Throwable) {
              if (e is CancellationException && e !is TimeoutCancellationException) throw e
              JSONObject()
            }
        }
      }
    return null
  }

  /**
   * Applies a confirmed op's effects to the stored tables. Stock deltas are skipped for items the
   * delta rewrites; queued walk-ins are inserted under the server's id and serial unless the reply
   * replaces the appointments.
   */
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
              // A blank server id keeps the local "local:" id.
              val confirmedId = receiptJson.optString("id").ifBlank { appt.id }
              // A positive server serial replaces the local one; zero or missing keeps the local
              // serial.
              val confirmedSerial = receiptJson.optInt("serial", appt.serial ?: 0).takeIf { it > 0 } ?: appt.serial
              val reconciled = appt.copy(id = confirmedId, serial = confirmedSerial, pending = false)
              val cv = ContentValues().apply {
                put("id", reconciled.id)
                put("date", reconciled.date)
                put("json", deps.sealer.seal(apptJson(reconciled).toString()))
              }
              // CONFLICT_IGNORE keeps an existing row with the same id instead of overwriting it.
              db.insertWithOnConflict("appts", null, cv, SQLiteDatabase.CONFLICT_IGNORE)
            }
          }
      }
    }
  }

  // guards -----------------------------------------------------------------------------------

  private fun gate(): String {
    // Returns "ok", "clock" or "login_expired", and moves maxSeen forward as time passes.
    val t = now()
    if (onlineAt <= 0) return "ok" // no online login recorded yet
    // A clock more than 600,000 ms (ten minutes) behind the highest time seen is treated as wound
    // back.
    if (t < maxSeen - 600_000) return "clock"
    if (t > maxSeen) {
      maxSeen = t
      // The grace row is saved at most once every 300,000 ms, so a crash loses at most five
      // minutes of maxSeen.
      if (t - graceSavedAt > 300_000) saveGrace()
    }
    // Login expires once 604,800,000 ms (seven days) have passed since online contact, measured
    // from the later of now and maxSeen, so winding the clock back within ten minutes gains no
    // time: onlineAt at day 0 and maxSeen at day 7 expire even if now reads day 6.99.
    return if (maxOf(t, maxSeen) - onlineAt >= 7 * 24 * 3_600_000) "login_expired" else "ok"
  }

  /**
   * Returns the open helper's writable database; with no helper it throws, naming revocation when
   * the status says revoked and not_ready otherwise.
   */
  @JvmName("openDb")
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

  /**
   * Besides the explicit code, any 403 whose code contains "revoked" counts as revocation.
   */
  private fun isRevoked(e: OffApiError) =
    e.code == "device_revoked" || (e.status == 403 && e.code?.contains("revoked") == true)

  /**
   * Works on the given engine: the newest 100 unseen issues by seq, where rejected or held ops
   * report their error code and done ops report their warning.
   */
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
          // Warnings come from the result's warns array when present, else from the warn column as
          // a single entry.
          val warnings =
            warningArray?.let { a -> (0 until a.length()).map { i -> a.optString(i) }.filter { s -> s.isNotBlank() } }
              ?: (c.getString(6)?.takeIf { it.isNotBlank() }?.let { listOf(it) } ?: emptyList())
          out.add(
            OffIssue(
              opId = c.getString(0),
              type = c.getString(1),
              no = c.getString(2),
              at = c.getLong(3),
              code = text,
              message = resultJson.optString("message"),
              rejected = needsAttention,
              summary = c.getString(7) ?: "",
              held = state == "held",
              warns = warnings,
            ),
          )
        }
      }
    return out
  }

  // item → JSON ------------------------------------------------------------------------------
  private fun itemJson(item: OffItem): JSONObject {
    // Counted is stored inverted as "uncounted"; the optional fields are written only when set,
    // and the shape must stay readable by OfflineParse.item.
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

    /** An op's decrypted payload and its signing details. */
    class Packed(
        val data: JSONObject,
        val wire: String?,
        val staffId: String?,
        val staffSig: String?,
        val approvedBy: JSONObject?
    )

    /** Looks up items by id, one query per distinct id; ids without a readable item are left out. */
    private fun itemMap(ids: List<String>): Map<String, OffItem> {
        val map = HashMap<String, OffItem>()
        for (id in ids.distinct()) {
            getDb().rawQuery("SELECT json FROM items WHERE id = ?", arrayOf(id)).use { c ->
                if (c.moveToFirst()) {
                    val item = OfflineParse.item(JSONObject(c.getString(0)))
                    if (item != null) map[id] = item
                }
            }
        }
        return map
    }

    /**
     * Returns catalog items with stock already adjusted by pending ops.
     */
    override suspend fun items(query: String): List<OffItem> = lock.withLock {
        io {
            openLocked()
            // The query gets the same digit conversion and normalisation as the stored search
            // column, so "Napa  500" matches a stored "napa 500".
            val q = search(latinDigits(query))
            // Blank query: the first 300 by name; otherwise at most 50, prefix matches first.
            val where = if (q.isBlank()) {
                "SELECT json, stock FROM items ORDER BY name LIMIT 300"
            } else {
                "SELECT json, stock FROM items WHERE search LIKE ? ESCAPE '\\' ORDER BY CASE WHEN search LIKE ? ESCAPE '\\' THEN 0 ELSE 1 END, name LIMIT 50"
            }
            // The first bind finds the text anywhere, the second ranks prefix matches first;
            // likeEsc makes a typed % or _ match literally.
            val binds: Array<String>? = if (q.isBlank()) null else arrayOf("%${likeEsc(q)}%", "${likeEsc(q)}%")
            // Stored stock, adjusted by the pending reservations.
            val adj = stockAdj()
            val out = ArrayList<OffItem>()
            getDb().rawQuery(where, binds).use { c ->
                while (c.moveToNext()) {
                    val item = OfflineParse.item(JSONObject(c.getString(0))) ?: continue
                    out += item.copy(
                        stock = Math.round((c.getDouble(1) + (adj[item.id] ?: 0.0)) * 1000) / 1000.0
                    )
                }
            }
            out
        }
    }

    /**
     * Lists lab tests by name together with the current home fee and discount percentage.
     */
    override suspend fun labPrices(): OffLabPrices = lock.withLock {
        io {
            openLocked()
            val tests = mutableListOf<OffLabTest>()
            getDb().rawQuery("SELECT json FROM lab_prices ORDER BY name", null).use { c ->
                while (c.moveToNext()) {
                    val j = JSONObject(c.getString(0))
                    tests += OffLabTest(j.optString("id"), j.optString("name"), j.optDouble("price", 0.0), j.optString("code"))
                }
            }
            OffLabPrices(tests, homeFee, discountPct)
        }
    }

    /** Learns the clock skew from a server time; changes within a minute are ignored unless forced. */
    private suspend fun learnTime(ms: Long, force: Boolean = false) {
        // Zero or negative times are ignored, which covers replies without _serverDate, where
        // optLong returns 0.
        if (ms <= 0) return
        val measured = ms - deps.now()
        // A forced call always relearns; otherwise a drift within 60,000 ms of the stored skew is
        // ignored.
        if (!force && abs(measured - skew) <= 60_000L) return
        // Takes lock itself, so it must not be called while lock is held; withClock runs outside
        // lock in bootstrap and sync.
        lock.withLock {
            io {
                // onlineAt and maxSeen shift with the skew so elapsed grace time stays the same: a
                // skew change of +120,000 ms moves now() and both marks two minutes forward
                // together.
                val shift = measured - skew
                skew = measured
                if (onlineAt > 0) onlineAt += shift
                if (maxSeen > 0) maxSeen += shift
                try {
                    if (helper != null) saveGrace()
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                }
            }
        }
    }

    /** Escapes the LIKE wildcards and the escape character itself. */
    private fun likeEsc(a: String): String = a.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")

    /**
     * Rebuilds the queue from pending rows in seq order. Rows whose data cannot be unsealed are
     * counted and skipped; unreadable effects become an empty array, so the op is still sent but
     * reserves no stock.
     */
    private fun loadPending() {
        pendingOps.clear()
        var unreadable = 0
        getDb().rawQuery(
            "SELECT opId, seq, type, at, data, effects, localId, no, receiptKey FROM ops " +
                "WHERE state = 'pending' ORDER BY seq",
            null
        ).use { c ->
            while (c.moveToNext()) {
                val packed = try {
                    unpack(deps.sealer.open(c.getString(4)))
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    null
                }
                if (packed == null) { unreadable++; continue }
                val effects = try {
                    JSONArray(deps.sealer.open(c.getString(5)))
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    JSONArray()
                }
                pendingOps += OpRow(
                    opId = c.getString(0),
                    seq = c.getLong(1),
                    type = c.getString(2),
                    at = c.getLong(3),
                    data = packed.data,
                    effects = effects,
                    localId = c.getString(6),
                    no = c.getString(7),
                    receiptKey = c.getString(8),
                    wire = packed.wire,
                    staffId = packed.staffId,
                    staffSig = packed.staffSig,
                    approvedBy = packed.approvedBy
                )
            }
        }
        // Report unreadable records once, when they first appear.
        if (unreadable > 0 && this.unreadable == 0) {
            KeystoreHealth.failed("offline_open")
        }
        this.unreadable = unreadable
    }

    /** Records now as the last time online. */
    private fun markOnline() {
        // maxSeen is reset with onlineAt so the clock check starts fresh from the current time.
        onlineAt = now()
        maxSeen = onlineAt
        saveGrace()
    }

    /** Link one synced bill to its number, id, verify code and status. */
    private fun markReceipt(
        row: OpRow,
        resp: JSONObject,
        verifyUrl: String?,
        stillPendingOps: Set<String>
    ) {
        // verifyUrl is written to the receipt's warn field when given; applyResults passes the
        // reply's warning there.
        val key = row.receiptKey ?: return
        val rec = getReceipt(key) ?: return
        val parsedInvoice = resp.optJSONObject("invoice")?.let {
            val parsed = try {
                InvoiceApi.parse(it)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }
            parsed?.takeIf { p -> p.id.isNotBlank() }
        }

        if (row.type in setOf("sale", "lab_bill", "fee")) {
            // The official number: the response's, then the parsed invoice's,
            // and only then the offline one. If it differs from the offline
            // number, remember the offline one.
            val official = resp.optString("no").takeIf { it.isNotBlank() && it != "null" }
                ?: parsedInvoice?.no ?: rec.inv.no
            // When the official number differs, deviceNo keeps the first offline number: an
            // existing deviceNo is preserved, else the current offline number is saved.
            val originalInv = if (official != rec.inv.no) rec.deviceNo.ifBlank { rec.inv.no } else rec.deviceNo
            // Fall back to the offline verify code and address when the server sent none.
            val linked = parsedInvoice?.copy(
                offline = true,
                verifyCode = parsedInvoice.verifyCode.ifBlank { rec.inv.verifyCode },
                verifyUrl = parsedInvoice.verifyUrl.ifBlank { rec.inv.verifyUrl }
            )
                ?: rec.inv.copy(id = resp.optString("id").takeIf { !it.isNullOrBlank() && it != "null" } ?: rec.inv.id)
            putReceipt(
                rec.copy(
                    inv = linked.copy(no = official),
                    sync = "synced",
                    syncError = "",
                    warn = verifyUrl ?: rec.warn,
                    deviceNo = originalInv
                )
            )
        } else {
            // The receipt stays pending while another of its ops is still pending.
            val stillBlocked = pendingOps.any {
                it.receiptKey == rec.key && it.opId != row.opId && it.opId !in stillPendingOps
            }
            // For pay and void ops the server's invoice replaces the local one but keeps the
            // stored offline flag.
            val inv = parsedInvoice?.copy(offline = rec.inv.offline) ?: rec.inv
            putReceipt(rec.copy(inv = inv, sync = if (stillBlocked) "pending" else "synced"))
        }
    }

    // ---- Meta -----------------------------------------------------------------

    private fun meta(k: String): String? =
        getDb().rawQuery("SELECT v FROM meta WHERE k = ?", arrayOf(k)).use {
            if (it.moveToFirst()) it.getString(0) else null
        }

    /**
     * Example: with rows up to seq 12 and lastOpSeq 15 the next seq is 16; with an empty table and
     * lastOpSeq 0 it is 1.
     */
    private fun nextOpSeq(): Long {
        val max = getDb().rawQuery("SELECT COALESCE(MAX(seq), 0) + 1 FROM ops", null)
            .use { if (it.moveToFirst()) it.getLong(0) else 1L }
        return maxOf(max, lastOpSeq + 1)
    }

    // ---- Clock ----------------------------------------------------------------

    /** Device time shifted by the stored clock skew. */
    internal fun now(): Long {
        return d.now() + skew
    }

    // ---- Open & state --------------------------------------------------------

    // Opens the database once and loads the stored state into memory.
    private fun openLocked() {
        if (helper != null) return
        helper = OfflineDbHelper(appCtx, dbName)
        // identity: the sealed device blob
        dev = meta("dev")?.let { s ->
            val o = (try {
                JSONObject(d.sealer.open(s))
            } catch (e: Throwable) {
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
                homeFee = if (o.has("homeFee") && !o.isNull("homeFee")) o.optDouble("homeFee") else null
                discountPct = if (o.has("discountPct") && !o.isNull("discountPct")) o.optDouble("discountPct") else null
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
        purge()
        _status.update {
            it.copy(
                registered = dev != null,
                series = dev?.series ?: "",
                pending = pendingOps.size + unreadable,
                rejected = countIssues(true),
                warnings = countIssues(false),
                asOf = asOf,
                unreadable = unreadable,
            )
        }
    }

    /** Drops ops, receipts, bookings and marks past their retention. */
    private fun purge() {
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
            if (inv.kind != kind || inv.bizId != bizId) continue
            // Reuse the key of a stored receipt with the same id, else a server key.
            val key = getDb().rawQuery(
                "SELECT key FROM receipts WHERE id = ? LIMIT 1", arrayOf(inv.id)
            ).use { if (it.moveToFirst()) it.getString(0) else null } ?: "srv:" + inv.id
            if (key in protect) continue
            val prior = getReceipt(key)
            // The stored offline flag survives the overwrite.
            val offline = prior?.inv?.offline ?: inv.offline
            val stored = inv.copy(offline = offline)
            // An existing pending receipt becomes synced; rejected or held states are kept.
            val kept = if (prior != null) prior.copy(
                inv = stored, sync = if (prior.sync == "pending") "synced" else prior.sync
            ) else OffReceipt(key = key, inv = stored, sync = "synced")
            putReceipt(kept)
        }
    }

    // ---- pin-wipe + receipts ------------------------------------------

    /** Pin-wipe: closes the database and forgets the in-memory queue. If pending
     *  or rejected ops exist, finished ops, unreferenced receipts, bookings and
     *  orphaned marks are deleted and the file is kept; otherwise the whole file
     *  is deleted and the device and counters are reset. Returns the number of
     *  pending ops. */
    private fun pinWipeLocked(): Int {
        openLocked()
        val db = getDb()
        // acked counts pending ops and asked counts rejected ops; either one keeps the file.
        val acked = db.rawQuery("SELECT COUNT(*) FROM ops WHERE state = 'pending'", null)
            .use { if (it.moveToFirst()) it.getInt(0) else 0 }
        val asked = db.rawQuery("SELECT COUNT(*) FROM ops WHERE state = 'rejected'", null)
            .use { if (it.moveToFirst()) it.getInt(0) else 0 }
        val destroyed = acked + asked
        if (destroyed > 0) {
            db.beginTransaction()
            try {
                // Pending and rejected ops stay; everything not tied to them goes.
                db.execSQL("DELETE FROM ops WHERE state = 'done'")
                db.execSQL(
                    "DELETE FROM receipts WHERE key NOT IN (SELECT receiptKey FROM ops WHERE receiptKey IS NOT NULL)"
                )
                db.execSQL("DELETE FROM appts")
                // receipt-mark rows follow their ops out (same orphan sweep purge() runs)
                db.execSQL("DELETE FROM marks WHERE opId NOT IN (SELECT opId FROM ops)")
                db.setTransactionSuccessful()
            } finally { db.endTransaction() }
        }
        try {
            helper?.close()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        helper = null
        pendingOps.clear()
        // Nothing left to keep: drop the file and reset identity and counters.
        if (destroyed == 0) {
            try {
                appCtx.deleteDatabase(dbName)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
            dev = null; lastNo = 0; seqFloor = 0; asOf = 0; onlineAt = 0
        }
        // Only the pending count is returned, even when rejected ops kept the file.
        return acked
    }

    /**
     * The limit is clamped to 1..2000 before it goes into the SQL, and receipts come newest first.
     */
    private fun receiptsLocked(limit: Int): List<OffReceipt> {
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

    private fun receiptLocked(key: String): OffReceipt? {
        openLocked()
        return getReceipt(key)
    }

    /**
     * Unreadable rows count as pending so the user still sees that something has not been sent.
     */
    override fun pending(): Int = pendingOps.size + unreadable
    /**
     * Smallest [OpRow.at] among the pending operations, or null when none are queued.
     */
    fun oldestPendingAt(): Long? = pendingOps.minOfOrNull { it.at }
    override suspend fun receipts(limit: Int): List<OffReceipt> = lock.withLock { io { receiptsLocked(limit) } }
    override suspend fun receipt(billId: String): OffReceipt? = lock.withLock { io { receiptLocked(billId) } }

    /** Runs the open step through io under [lock], then calls [tickGate]. */
    suspend fun open() {
        lock.withLock {
            io { openLocked() }
        }
        tickGate()
    }

    /**
     * Wipe: holds [syncLock] and then [lock] while the wipe runs through io,
     * and returns the count it reports.
     */
    suspend fun pinWipe(): Int {
        return syncLock.withLock {
            lock.withLock { io { pinWipeLocked() } }
        }
    }

    // ─── record operations ───────────────────────────────────────────────────

    private fun recordLocked(op: OffOp, approval: OffApproval?): OffRecord {
        val d = dev ?: throw OffError("not_ready", bn = OfflineText.notRegistered())
        // Shop engines refuse to record without an unlocked desk signer; other engines record
        // unsigned.
        val signer: OffSigner? = if (shop) (
            deps.deskSigner()
                ?: throw OffError("desk_locked", bn = OfflineText.deskLocked())
        ) else null
        var approver: OffSigner? = null
        // True only for a non-owner desk signer; discount limits, permissions and void rules are
        // enforced only in that case.
        val owners = signer?.let { !it.owner } == true               // only the shop tightens the checks
        if (_status.value.revoked) throw OffError("device_revoked", bn = OfflineText.revoked())
        if (removing) throw OffError("device_revoked", bn = OfflineText.revokedSending())
        // A clock wound back or a login older than seven days blocks every new op.
        val g = gate()
        if (g == "login_expired") throw OffError("login_expired", bn = OfflineText.expired())
        if (g == "clock") throw OffError("clock", bn = OfflineText.clockWrong())
        // Each kind accepts only its listed op types.
        if (op.type !in OfflineRules.TYPES.getValue(kind)) throw OffError("wrong_kind", bn = OfflineText.wrongKind())

        val now = now()
        val opId = deps.uuid()
        val localId = deps.uuid()
        var no = ""
        var mapN = 0 // the invoice number taken by ctx(); becomes lastNo once the op is stored
        val effects = JSONArray()
        val marks = ArrayList<Pair<String, String>>()
        var receipt: OffReceipt? = null
        var receiptKey: String? = null
        val data: JSONObject
        val summary: String

        // Amounts must be finite and not negative.
        fun money(v: Double) = !v.isNaN() && !v.isInfinite() && v >= 0.0

        // Numbers the invoice and gives the builder what it stamps on it.
        fun ctx(): OfflineBuild.Ctx {
            val n = Ref.IntRef()
            val inv = Ref.ObjectRef<String>()
            // ctx() reserves the next number and stores it in no and mapN; lastNo moves only when
            // the transaction commits, so a refused op does not use up a number.
            return recordCtx(n, inv, d, signer, now).also { mapN = n.element; no = inv.element }
        }

        // A step the signer may not take alone goes through with a permitted approver, else it is refused.
        fun needs(share: Double?, perm: String?, discount: Boolean) {
            val by = Ref.ObjectRef<OffSigner>()
            requireApprover(approval, signer, by, share, perm, discount)
            approver = by.element
        }

        when (op) {
            is OffOp.Sale -> {
                val lines = op.lines
                // Each line needs a name, a positive finite quantity, and finite non-negative
                // price and discount; the bill discount must be non-negative too.
                if (lines.isEmpty() || lines.any { it.name.isBlank() || !isPositiveAmount(it.qty) || !money(it.price) || !money(it.disc) }
                    || !money(op.disc)) bad()
                tooMany(lines.size)
                checkPhone(op.customerPhone, false)
                if (op.paid != null && !money(op.paid)) bad()
                for (line in lines) if (line.mode != "stock" && line.mode != "nostock") bad()
                // A pack line must name an item whose pack size turns the quantity into whole base
                // units, otherwise the sale is refused.
                val packRows = itemMap(lines.mapNotNull { if (it.pack.isNotBlank()) it.itemId else null })
                for (line in lines) {
                    if (line.pack.isNotBlank() && (line.itemId.isNullOrBlank()
                            || (packRows[line.itemId]?.per(line.pack)?.let { wholeBase(line.qty, it) }) != true)
                    ) bad()
                }
                // The stock check runs on the op's day so expiry is judged at the time of sale.
                checkStock(lines, OfflineRules.day(now), deps.stockMode())
                val by = itemMap(lines.mapNotNull { it.itemId })
                // The list total uses the catalog price per pack (price times pack size), falling
                // back to the line's price for items not in the catalog; the sold total subtracts
                // line and bill discounts. When the off-list share exceeds the signer's
                // maxDiscountPct, an approval is needed.
                if (owners) {
                    // PROCEDURE: catalog-match line total vs the line total as sold
                    var listT = 0.0
                    for (line in lines) {
                        val qty = line.qty
                        val ref = line.itemId?.let { by[it] }
                        val unit = ref?.let { it.price * (it.per(line.pack) ?: 1) } ?: line.price
                        listT += qty * unit
                    }
                    val soldT = lines.sumOf { (it.qty * it.price - it.disc).coerceAtLeast(0.0) } - op.disc
                    val share = OfflineRules.offListShare(listT, soldT)
                    if (share > signer!!.maxDiscountPct) needs(share, null, true)
                }
                val invoice = OfflineBuild.sale(op, ctx())
                receipt = OffReceipt(localId, invoice, "pending")
                // Each catalog line is stamped with its list price, rounded to two decimals, for
                // the server to compare against.
                val fixedLines = lines.map { line ->
                    by[line.itemId]?.let { ref -> line.copy(listPrice = OffMoney.r2(ref.price * (ref.per(line.pack) ?: 1))) } ?: line
                }

                // A stock effect is queued when the line takes from stock, or when stock mode is
                // off and the line names an item; the delta is negative base units, so 2 strips of
                // 10 give -20.
                for (line in lines) {
                    if (line.fromStock || (!deps.stockMode() && !line.itemId.isNullOrBlank()))
                        effects.put(JSONObject().put("t", "stock").put("itemId", line.itemId)
                            .put("delta", -line.qty * (packRows[line.itemId]?.per(line.pack) ?: 1)))
                }
                data = OfflineJson.opData(op.copy(lines = fixedLines), invoice)
                summary = "${OfflineText.opName("sale")} $no — ${InvoiceText.money(invoice.total, isBangla())}"
            }

            is OffOp.LabBill -> {
                val lines = op.lines
                if (lines.isEmpty() || lines.any { it.name.isBlank() || !money(it.price) || !isPositiveAmount(it.qty) || !money(it.disc) } || !money(op.disc)) bad()
                // A lab bill needs either a lab order or a customer name.
                if (op.labOrderId == null && op.customerName.isBlank()) bad()
                tooMany(lines.size)
                checkPhone(op.customerPhone, false)
                if (op.paid != null && !money(op.paid)) bad()
                if (owners) {
                    // PROCEDURE: list total from the lab price list — by code, else by name, else the line's own price
                    val byCode = HashMap<String, Double>()
                    val byName = HashMap<String, Double>()
                    // Prices are matched by code first, then by the normalised name, then the
                    // line's own price; putIfAbsent keeps the first row found for a duplicate code
                    // or name.
                    db.rawQuery("SELECT json FROM lab_prices", null).use { lc ->
                        while (lc.moveToNext()) {
                            val jo = JSONObject(lc.getString(0))
                            val rate = jo.optDouble("price", 0.0)
                            jo.optString("code").takeIf { it.isNotBlank() }?.let { byCode.putIfAbsent(it, rate) }
                            byName.putIfAbsent(OfflineRules.labNameKey(jo.optString("name")), rate)
                        }
                    }
                    var listT = 0.0
                    for (line in lines) {
                        val qty = line.qty
                        val unit = line.code.takeIf { it.isNotBlank() }?.let { byCode[it] } ?: byName[OfflineRules.labNameKey(line.name)] ?: line.price
                        listT += qty * unit
                    }
                    val soldT = lines.sumOf { (it.qty * it.price - it.disc).coerceAtLeast(0.0) } - op.disc
                    val share = OfflineRules.offListShare(listT, soldT)
                    if (share > signer!!.maxDiscountPct) needs(share, null, true)
                }
                val invoice = OfflineBuild.labBill(op, ctx())
                receipt = OffReceipt(localId, invoice, "pending")
                data = OfflineJson.opData(op, invoice)
                summary = "${OfflineText.opName("lab_bill")} $no — ${InvoiceText.money(invoice.total, isBangla())}"
            }

            is OffOp.Fee -> {
                if (op.visitType !in InvoiceKinds.VISITS || !isPositiveAmount(op.amount)) bad()
                // The advance may exceed the amount by at most 0.004: amount 500 with advance 500
                // passes, advance 501 is refused.
                if (!money(op.advance) || op.advance > op.amount + 0.004) throw OffError("invalid", bn = OfflineText.feeBelowAdvance())
                checkPhone(op.walkInPhone, true)
                // A fee without an appointment is a walk-in and needs a name, a chamber and a
                // yyyy-mm-dd date.
                if (op.appointmentId == null && (op.walkInName.isBlank() || op.chamberKey.isBlank() || !op.date.matches("^\\d{4}-\\d{2}-\\d{2}$".toRegex()))) bad()
                val tokenId: String? = op.appointmentId
                val appt: OffAppt? = if (tokenId != null) findAppt(tokenId) else null
                // A named appointment must exist and must not be an unconfirmed local walk-in,
                // whose id the server does not know yet.
                if (op.appointmentId != null && (appt == null || appt.local)) bad()
                val ckey = appt?.chamberKey ?: op.chamberKey
                val chamberName = chambers.firstOrNull { it.key == ckey }?.label ?: ""
                val invoice = OfflineBuild.fee(op.copy(date = appt?.date ?: op.date), ctx(), appt?.name ?: op.walkInName, chamberName)
                receipt = OffReceipt(localId, invoice, "pending")
                // The fee marks the appointment with its invoice number; for a walk-in, the queued
                // local appointment "local:" plus its local id is marked if found.
                appt?.let { marks.add(it.id to no) } ?: run {
                    if (op.walkinLocalId.isNotBlank()) findAppt("local:${op.walkinLocalId}")?.let { marks.add(it.id to no) }
                }
                data = OfflineJson.opData(op, invoice)
                summary = "${OfflineText.opName("fee")} $no — ${InvoiceText.money(invoice.total, isBangla())}"
            }

            is OffOp.Purchase -> {
                val lines = op.lines
                if (lines.isEmpty() || lines.any { it.name.isBlank() || !isPositiveAmount(it.qty) || (it.cost != null && !money(it.cost)) || (it.price != null && !money(it.price)) }) bad()
                tooMany(lines.size)
                if (owners) {
                    // Purchase needs the "purchase" permission, plus "prices" when any line sets a
                    // price; only the first missing permission is put to the approver.
                    val scope = listOfNotNull("purchase", if (lines.any { it.price != null }) "prices" else null)
                    scope.firstOrNull { it !in signer!!.perms }?.let { needs(null, it, false) }
                }
                val by = itemMap(lines.mapNotNull { it.itemId })
                // A pack line must resolve to its item and come out as a whole base quantity.
                for (line in lines) {
                    if (line.pack.isNotBlank() && (line.itemId.isNullOrBlank() || (by[line.itemId]?.per(line.pack)?.let { wholeBase(line.qty, it) }) != true)) bad()
                }
                // Lines without an item add no stock; the others add positive base units, so 3
                // boxes of 100 give +300.
                for (line in lines) {
                    if (line.itemId.isNullOrBlank()) continue
                    effects.put(JSONObject().put("t", "stock").put("itemId", line.itemId)
                        .put("delta", line.qty * (by[line.itemId]?.per(line.pack) ?: 1)))
                }
                data = OfflineJson.opData(op, null)
                summary = "${OfflineText.opName("purchase")} — ${lines.joinToString(", ") { it.name }.take(60)}"
            }

            is OffOp.Adjust -> {
                // A count may be zero but not negative; a write-off must be positive and give a
                // listed reason.
                if (op.itemId.isBlank() || op.qty.isNaN() || op.qty.isInfinite() || op.qty < 0.0
                    || op.kind !in setOf("count", "writeoff")
                    || (op.kind == "writeoff" && (op.qty <= 0.0 || op.reason !in writeOffReasons))
                ) bad()
                if (owners && "count" !in signer!!.perms) needs(null, "count", false)
                val by = itemMap(listOf(op.itemId))
                val item = by[op.itemId] ?: bad()
                val unit = op.pack.let { item.per(it) }?.takeIf { wholeBase(op.qty, it) } ?: bad()
                val onHand = item.stock + (stockAdj()[op.itemId] ?: 0.0)
                // A count sets stock to the counted base units, so counting 12 with 9.5 on hand
                // gives +2.5; for uncounted items the whole count is added.
                val delta = if (op.kind == "count") op.qty * unit - (if (!item.counted) 0.0 else onHand)
                else {
                    // A counted item with nothing on hand must be counted before writing off, and
                    // a write-off is capped at on hand: 5 written off with 3 on hand gives -3.
                    if (item.counted && onHand <= 0.0) throw OffError("count_first", bn = OfflineText.countFirst())
                    -(if (item.counted) min(unit * op.qty, onHand) else op.qty * unit)
                }
                // A zero change adds no effect but the op is still queued.
                if (abs(delta) > 1e-9) effects.put(JSONObject().put("t", "stock").put("itemId", op.itemId).put("delta", delta))
                data = OfflineJson.opData(op, null)
                summary = "${OfflineText.opName("adjust")} — ${item.name}"
            }

            is OffOp.Walkin -> {
                if (op.name.isBlank() || op.chamberKey.isBlank() || !op.date.matches("^\\d{4}-\\d{2}-\\d{2}$".toRegex())) bad()
                checkPhone(op.phone, true)
                // The next serial is one above the highest serial in that chamber on that day,
                // queued walk-ins included: a highest of 7 gives 8.
                val existing = chamberDayLocked(op.date).appts
                val next = (existing.filter { it.chamberKey == op.chamberKey }.maxOfOrNull { it.serial ?: 0 } ?: 0) + 1
                val appt = OffAppt("local:$localId", op.date, op.chamberKey, op.name.trim().take(80), next, "walkin", null, true, true)
                effects.put(JSONObject().put("t", "appt_add").put("appt", apptJson(appt)))
                data = OfflineJson.opData(op, null).put("serial", next)
                summary = "${OfflineText.opName("walkin")} — ${num(next)}"
            }

            is OffOp.Checkin -> {
                val appt = findAppt(op.appointmentId)
                if (appt == null || appt.local) bad()
                // A check-in mark has a blank fee number, which chamberDayLocked shows as marked.
                marks.add(appt.id to "")
                data = OfflineJson.opData(op, null)
                summary = OfflineText.opName("checkin") + (appt.serial?.let { " — ${num(it)}" } ?: "")
            }

            is OffOp.Pay, is OffOp.Void -> {
                // Look the receipt up by its key, then by the server id, else build it from the invoice.
                val ref = if (op is OffOp.Pay) op.receiptKey else (op as OffOp.Void).receiptKey
                val prior = if (op is OffOp.Pay) op.invoice else (op as OffOp.Void).invoice
                // A server invoice that has no local receipt must belong to this engine's kind and
                // business and gets a "srv:" key, reusing a stored copy when there is one.
                val recp = ref.takeIf { it.isNotBlank() }?.let { getReceipt(it) }
                    ?: prior?.takeIf { it.id.isNotBlank() }?.let {
                        if (it.bizId != bizId || it.kind != kind) bad() // not this shop's invoice
                        getReceipt("srv:${it.id}") ?: OffReceipt("srv:${it.id}", it, "synced")
                    }
                    ?: throw OffError("invalid", bn = OfflineText.receiptMissing())
                if (recp.sync == "rejected" || recp.sync == "held") throw OffError("invalid", bn = OfflineText.receiptRejected())
                if (recp.inv.isVoid) throw OffError("invalid", bn = OfflineText.alreadyVoid())
                // Only local receipts have an issuing op; its opId lets the server tie this op to
                // an invoice it may not have seen yet, and applyResults and reissue rewrite it
                // when that op is reissued.
                val opRef = if (recp.key.startsWith("srv:")) null else findReceiptOp(recp.key)
                val reference = JSONObject().put("no", recp.inv.no)
                if (recp.inv.id.isNotBlank()) reference.put("id", recp.inv.id)
                if (!recp.key.startsWith("srv:")) reference.put("localId", recp.key)
                if (opRef != null) reference.put("opId", opRef.first)
                if (op is OffOp.Pay) {
                    if (!isPositiveAmount(op.amount) || op.method !in InvoiceKinds.METHODS) bad()
                    // The amount may exceed the due by at most 0.004.
                    if (op.amount > recp.inv.due + 0.004) throw OffError("invalid", bn = OfflineText.tooMuch())
                    val paid = OfflineBuild.pay(recp.inv, op.amount, op.method, op.ref, now)
                    data = OfflineJson.opData(op, null).put("invoice", reference)
                    summary = "${OfflineText.opName("pay")} ${recp.inv.no} — ${InvoiceText.money(op.amount, isBangla())}"
                    receiptKey = recp.key
                    // A synced receipt goes back to pending until this op is confirmed; pending
                    // stays pending.
                    receipt = recp.copy(inv = paid, sync = if (recp.sync == "synced") "pending" else recp.sync)
                } else {
                    val reason = (op as OffOp.Void).reason
                    if (reason !in InvoiceKinds.VOID_REASONS || (reason == "other" && op.note.isBlank())) bad()
                    // Without void_any, a non-owner may void alone only an invoice they issued, by
                    // staff id or uid, within the last 2 hours (7,200,000 ms); anything else needs
                    // an approver.
                    if (owners && "void_any" !in signer!!.perms && !(recp.inv.issuedBy.isNotBlank() && (recp.inv.issuedBy == signer.staffId || recp.inv.issuedBy == signer.uid) && (now - recp.inv.issuedAt) in 0L until 2 * 60 * 60 * 1000L)) needs(null, "void_any", false)
                    val voided = OfflineBuild.void(recp.inv, reason, op.note, now)
                    // Voiding a local pharmacy sale returns its stock: each line not marked
                    // "nostock" gets a positive delta in base units.
                    if (kind == "pharmacy" && opRef != null) {
                        val rows = opRef.second.optJSONArray("lines")
                        if (rows != null) {
                            val lines = (0 until rows.length()).mapNotNull { rows.optJSONObject(it) }
                            val by = itemMap(lines.map { it.optString("itemId") }.filter { it.isNotBlank() })
                            for (line in lines) {
                                val code = line.optString("itemId")
                                val unit = by[code]?.per(line.optString("pack")) ?: 1
                                if (code.isNotBlank() && line.optString("mode") != "nostock")
                                    effects.put(JSONObject().put("t", "stock").put("itemId", code)
                                        .put("delta", line.optDouble("qty", 0.0) * unit))
                            }
                        }
                    }
                    data = OfflineJson.opData(op, null).put("invoice", reference)
                    summary = "${OfflineText.opName("void")} ${recp.inv.no}"
                    receiptKey = recp.key
                    receipt = recp.copy(inv = voided, sync = if (recp.sync == "synced") "pending" else recp.sync)
                }
            }
        }

        // Sales, lab bills and fees issue a new invoice under the new local id.
        val issues = op is OffOp.Sale || op is OffOp.LabBill || op is OffOp.Fee
        if (issues) {
            data.put("no", no).put("verifyCode", receipt!!.inv.verifyCode).put("issuedAt", now)
            receiptKey = localId
        }
        data.put("localId", localId)
        // The signed text is the exact JSON string, kept as the wire form and resent unchanged, so
        // the signature still matches.
        val dataStr = if (signer != null) data.toString() else null
        var sig: String? = null
        var appr: JSONObject? = null
        if (signer != null) {
            // The staff signature covers opId, device id, time and the text.
            sig = signer.sign(DeskKey.opMessage(opId, d.deviceId, now, dataStr!!))
            val by = approver
            if (by != null) {
                // The approver signs the same fields plus the signer's staff id, so the approval
                // is tied to this signer.
                appr = JSONObject().put("staffId", by.staffId)
                    .put("sig", by.sign(DeskKey.approveOpMessage(opId, d.deviceId, now, dataStr, signer.staffId)))
                // An approved invoice carries the approver's name.
                if (issues)
                    receipt = receipt?.let { it.copy(inv = it.inv.copy(approvedByName = by.name)) }
            }
        }
        val database = db
        // The seq is taken before the transaction; within lock no other record can claim it.
        val opSeq = nextOpSeq()
        val savedNo = lastNo
        database.beginTransaction()
        try {
            val values = ContentValues()
            values.put("opId", opId)
            values.put("seq", opSeq)
            values.put("type", op.type)
            values.put("at", now)
            values.put("data", sealData(data, dataStr, signer?.staffId, sig, appr))
            values.put("effects", deps.sealer.seal(effects.toString()))
            values.put("localId", localId)
            values.put("no", no)
            values.put("receiptKey", receiptKey)
            values.put("state", "pending")
            values.put("summary", summary)
            database.insertOrThrow("ops", null, values)
            receipt?.let { putReceipt(it) }
            for ((apptId, feeNo) in marks) {
                val mark = ContentValues()
                mark.put("opId", opId)
                mark.put("apptId", apptId)
                mark.put("feeNo", feeNo)
                database.insertWithOnConflict("marks", null, mark, SQLiteDatabase.CONFLICT_REPLACE)
            }
            // lastNo moves to the reserved number only here, inside the transaction, and saveState
            // writes it with the op.
            if (mapN > 0) lastNo = mapN
            lastOpSeq = max(lastOpSeq, opSeq)
            saveState()
            database.setTransactionSuccessful()
        } catch (e: Exception) {
            // On failure the in-memory counter is put back so the reserved number is handed out
            // again.
            lastNo = savedNo
            throw e
        } finally {
            database.endTransaction()
        }
        // The op joins the queue only after commit, so stockAdj and chamber views never show an op
        // that was not saved.
        pendingOps.add(OpRow(opId, opSeq, op.type, now, data, effects, localId, no, receiptKey, dataStr, signer?.staffId, sig, appr))
        return OffRecord(localId, no, receipt)
    }

    // Takes the next invoice number and builds the build context for a recorded sale.
    private fun recordCtx(
        no: Ref.IntRef,
        invNo: Ref.ObjectRef<String>,
        device: OffDevice,
        signer: OffSigner?,
        at: Long,
    ): OfflineBuild.Ctx {
        no.element = max(lastNo, seqFloor) + 1
        invNo.element = OfflineRules.no(device.series, no.element)
        // Demo engines get a "DEMO" prefix with a 6-character code; others get a 10-character
        // code.
        val verifyCode = if (demo) "DEMO" + deps.code(6) else deps.code(10)
        return OfflineBuild.Ctx(
            kind, bizId, biz, device.deviceId, signer?.staffId ?: uid, invNo.element, verifyCode, at, demo,
            signer?.takeIf { !it.owner }?.name ?: ""
        )
    }

    private fun lineName(line: OffPurchaseLine): CharSequence = line.name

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
        // A discount approval marked keep skips the checks entirely.
        if (total && approval != null && approval.keep) return
        // The percentage is rounded up after allowing 1e-9: 12.3 gives 13, while 12.0000000001
        // gives 12.
        val maxPct = if (pct != null) ceil(pct - 1e-09).toInt().coerceIn(0, 100) else null
        val approver = approval?.approver
        // The approver must exist, differ from the signer, and be an owner or hold both the
        // required percentage and the required permission.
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
        // The device id, series and secret are stored sealed in meta under "dev", where openLocked
        // reads them back.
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

    /**
     * CONFLICT_REPLACE makes this an upsert by key.
     */
    private fun setMeta(k: String, v: String) {
        getDb().insertWithOnConflict(
            "meta", null,
            ContentValues().apply {
                put("k", k); put("v", v)
            },
            SQLiteDatabase.CONFLICT_REPLACE
        )
    }

    /**
     * Writes the fields that openLocked restores; keys must match on both sides. The grace clock
     * is saved separately by saveGrace.
     */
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

    /**
     * Save errors are ignored; only graceSavedAt moves, so the next save waits another five
     * minutes.
     */
    private fun saveGrace() {
        graceSavedAt = now()
        try {
            setMeta("grace", JSONObject()
                .put("onlineAt", onlineAt).put("maxSeen", maxSeen).put("skew", skew).toString())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    /**
     * Gives an issuing op a fresh verify code and a new opId on the same row, re-signs it when
     * signed and drops its approval, moves its marks, updates the receipt for reprint, and
     * rewrites stored dependent ops to the new opId. The in-memory rows are patched later by
     * applyResults.
     */
    private fun reissue(old: OpRow): Pair<String, JSONObject> {
        val verifyCode = if (demo) "DEMO" + deps.code(6) else deps.code(10)
        val oldId = old.opId
        val newId = deps.uuid()
        val data = JSONObject(old.data.toString()).put("verifyCode", verifyCode)
        val pt = data.toString()
        val stored = if (old.wire != null)
            sealData(data, pt, old.staffId, resign(old, pt, newId), null) else deps.sealer.seal(pt)
        getDb().update("ops", ContentValues().apply { put("opId", newId); put("data", stored) }, "opId = ?", arrayOf(oldId))
        // The row already carries the new id, so tries is incremented under that id.
        getDb().execSQL("UPDATE ops SET tries = tries + 1 WHERE opId = ?", arrayOf(newId))
        getDb().execSQL("UPDATE marks SET opId = ? WHERE opId = ?", arrayOf(newId, oldId))
        getReceipt(old.receiptKey!!)?.let { r -> putReceipt(r.copy(inv = r.inv.copy(verifyCode = verifyCode, verifyUrl = "https://receipts.example/v/$verifyCode"), reprint = true)) }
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

    /**
     * Only the staff member whose signature is on the op can re-sign it, and only while their desk
     * signer is live; otherwise the old signature is returned unchanged. The original op time is
     * reused.
     */
    private fun resign(old: OpRow, newData: String, newOpId: String): String? {
        val live = deps.deskSigner()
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
        // Shop ops with a wire text are sealed in an envelope with desk=1 that unpack recognises;
        // everything else is sealed as plain data.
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

    /**
     * Sums the stock deltas of every queued op per item: a pending sale of -20 and purchase of
     * +100 give +80.
     */
    private fun stockAdj(): Map<String, Double> {
        val out = HashMap<String, Double>()
        for (o in pendingOps) for (j in 0 until o.effects.length()) {
            val e = o.effects.optJSONObject(j) ?: continue
            if (e.optString("t") == "stock")
                out[e.optString("itemId")] = (out[e.optString("itemId")] ?: 0.0) + e.optDouble("delta", 0.0)
        }
        return out
    }

    /**
     * More than 100 lines is refused; 100 passes.
     */
    private fun tooMany(count: Int) {
        if (count > 100) {
            throw OffError("invalid", OfflineText.tooManyLines())
        }
    }

    /**
     * For a desk envelope the data is parsed from the wire text, and the text itself is kept so
     * sync resends exactly what was signed.
     */
    private fun unpack(json: String): Packed {
        val o = JSONObject(json)
        return if (o.optInt("desk") == 1 && o.has("text"))
            Packed(JSONObject(o.getString("text")), o.getString("text"),
                if (o.isNull("staffId")) null else o.optString("staffId"),
                if (o.isNull("staffSig")) null else o.optString("staffSig"),
                o.optJSONObject("approvedBy"))
        else
            Packed(o, null, null, null, null)
    }

    /**
     * Lowercases, collapses whitespace runs to one space and trims.
     */
    private fun search(q: String): String = q.lowercase().replace(Regex("\\s+"), " ").trim()

    // Closes the helper and deletes the database file.
    private fun wipeDatabase(): Result<Boolean> {
        try {
            helper?.close()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        helper = null
        return try {
            Result.success(appCtx.deleteDatabase(dbName))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
    }

    // -- Server-clock reconciliation ------------------------------------
    private suspend fun withClock(call: suspend () -> JSONObject): JSONObject {
        // On a clock_skew error that carries the server's time, learn that
        // time and retry the call once.
        val resp = try {
            call()
        } catch (e: OffApiError) {
            if (e.code == "clock_skew" && e.serverTime > 0) {
                learnTime(e.serverTime, true)
                call()
            } else throw e
        }
        // A reply without _serverDate gives 0 and learnTime ignores it.
        learnTime(resp.optLong("_serverDate"))
        return resp
    }

    // -- Ack ------------------------------------------------------------
    /**
     * Acknowledges one issue on this device, then refreshes the issue
     * counters in the status.
     */
    suspend fun ackIssue(issueKey: String) {
        lock.withLock {
            // Marks the op as seen so loadIssues and countIssues stop listing it; the counters are
            // recomputed after lock is released.
            io { ackIssue(this, issueKey) }
        }
        // Recompute the issue counters.
        _status.update {
            it.copy(
                rejected = countIssues(true),
                warnings = countIssues(false),
            )
        }
    }

    /**
     * Installs a device issued elsewhere instead of registering with the server; the series must
     * be D1 to D99 and id and secret non-blank. An already registered device is kept as it is.
     */
    suspend fun adopt(
        device: OffDevice,
        biz: OffBiz,
    ) = lock.withLock {
        io { registerOpen() }
        // A business name from the server is never overridden by a local one.
        if (biz.name.isNotBlank() && !serverBiz) this.biz = biz
        if (dev == null) {
            val seriesOk = Pattern.compile("^D[1-9][0-9]?$").matcher(device.series).matches()
            if (device.deviceId.isBlank() || !seriesOk || device.secret.isBlank())
                throw OffError("invalid", OfflineText.invalid())
            io { adoptDevice(this, device) }
        }
        _status.update {
            it.copy(
                registered = true,
                series = dev?.series ?: "",
                revoked = false,
            )
        }
    }

    // Fetches the bootstrap payload under the clock, reconciles local data under [lock],
    // then marks the status ready.
    suspend fun bootstrap() {
        // The network call runs without lock so reads and records continue meanwhile; a revoked
        // reply wipes the store before the error is thrown.
        val dv = dev ?: throw OffError("not_ready", OfflineText.notRegistered())
        val b = try {
            withClock { d.bootstrap(dv, now()) }
        } catch (e: OffApiError) {
            if (isRevoked(e)) { wipe(); throw OffError("device_revoked", OfflineText.revoked()) }
            throw apiError(e)
        }
        // Failures while handing over people are ignored, except cancellation.
        b.optJSONArray("people")?.let {
            try { d.onPeople(it) } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }
        // The snapshot is applied under lock in one transaction, after people have been handed
        // over.
        lock.withLock {
            io { bootstrapLocked(b) }
        }
        _status.update { it.copy(asOf = asOf, lastError = null) }
        tickGate()
    }

    // Reads one chamber day under [lock].
    override suspend fun chamberDay(ymd: String): OffChamberDay = lock.withLock {
        io { openChamberDay(ymd) }
    }

    // Closes the engine while holding both [syncLock] and [lock].
    suspend fun close() { syncLock.withLock { lock.withLock { io {
        closeEngine()
    } } } }

    // Lists issues under [lock].
    suspend fun issues(): List<OffIssue> = lock.withLock { io { loadIssues(this) } }

    /**
     * These getters read in-memory fields without lock.
     */
    val deviceId: String? get() = dev?.deviceId
    val series: String get() = dev?.series ?: ""
    val bizName: String get() = biz.name
    val registered: Boolean get() = dev != null

    override suspend fun record(op: OffOp, approval: OffApproval?): OffRecord {
        // The gate status is refreshed before recording; recordLocked checks the gate again
        // itself.
        tickGate()
        val record = try {
            lock.withLock { io { openLocked(); recordLocked(op, approval) } }
        } catch (e: SQLiteFullException) {
            // A full disk becomes a user-facing disk_full error; the transaction has already
            // rolled back.
            throw OffError("disk_full", OfflineText.diskFull())
        }
        // Only the pending count changes after a record.
        _status.update { it.copy(pending = pendingOps.size + unreadable) }
        // A failing listener must not undo a stored record; only real cancellation propagates.
        try {
            d.onRecorded(this)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        return record
    }

    suspend fun register(biz: OffBiz) {
        lock.withLock {
            io { registerOpen() }
            if (biz.name.isNotBlank() && !serverBiz) {
                this.biz = biz
            }
            // A registered device is kept and only state is saved; otherwise a new device is
            // requested from the server, which needs a connection.
            if (dev != null) {
                io { registerSave() }
            } else {
                d.sealer.seal("")
                if (!d.online()) {
                    throw OffError("need_online", OfflineText.needOnline())
                }
                val json = try {
                    // The device name is cut to 40 characters before it is sent.
                    d.register(kind, bizId, d.deviceName().take(40), "android")
                } catch (e: OffApiError) {
                    throw apiError(e)
                }
                val device = OffDevice(
                    json.optString("deviceId"),
                    json.optString("series"),
                    json.optString("secret"),
                )
                // The series must be D1..D99 and the device needs an id and a secret.
                if (device.deviceId.isBlank() ||
                    !Regex("^D[1-9][0-9]?$").matches(device.series) ||
                    device.secret.isBlank()
                ) {
                    throw OffError("invalid", OfflineText.invalid())
                }
                io { registerDevice(device) }
            }
            _status.update {
                it.copy(registered = true, series = dev?.series ?: "")
            }
        }
        // bootstrap runs after lock is released, since it takes lock itself.
        bootstrap()
    }

    suspend fun setBiz(biz: OffBiz) {
        // Ignored when blank, unchanged, or when the server has already provided the business
        // details.
        if (biz.name.isBlank() || biz == this.biz || serverBiz) return
        lock.withLock {
            io { applyBiz(biz) }
        }
    }

    fun setDemo(demo: Boolean) {
        // Changed only in memory; it is saved with the next saveState, and the next snapshot
        // carrying demo overrides it.
        this.demo = demo
    }

    // Pushes pending operations to the server in batches of up to 100 (at most 20 rounds),
    // applies each reply and publishes the resulting status. Returns false when the run
    // could not complete (offline, server or storage error).
    suspend fun sync(force: Boolean): Boolean = syncLock.withLock {
        // Makes sure the store is open and the queue loaded before it is read.
        lock.withLock { io { syncOpen() } }
        val device = dev
        // No device or a revoked status ends the run with true, sending nothing.
        if (device == null || _status.value.revoked) return true
        if (!d.online()) {
            _status.update { it.copy(online = false, syncing = false) }
            tickGate()
            return false
        }
        // Without force an empty queue skips the server; a forced run still sends one empty batch
        // to pull a delta.
        if (pendingOps.isEmpty() && !force) return true
        _status.update { it.copy(online = true, syncing = true) }
        var sent = 0
        var revoked = false
        try {
            val done = HashSet<String>()
            var round = 0
            while (round < 20) {
                // Each round takes up to 100 queued ops not yet sent in this run, so ops left
                // pending by a retry result are not sent again until the next run; 20 rounds cap a
                // run at 2,000 ops.
                val batch = lock.withLock {
                    pendingOps.filter { it.opId !in done }.take(100).toList()
                }
                // An empty batch ends the loop only after the first round, which allows the forced
                // empty request.
                if (batch.isEmpty() && round > 0) break
                val ops = JSONArray(batch.map { row ->
                    val op = JSONObject()
                        .put("opId", row.opId)
                        .put("seq", row.seq)
                        .put("type", row.type)
                        .put("at", row.at)
                    val wire = row.wire
                    // Shop devices send the exact signed text with the staff signature and any
                    // approval; other devices send the data object.
                    if (shop && wire != null) {
                        // Shop devices send the signed wire form together with the staff signature.
                        op.put("data", wire)
                            .put("staffId", row.staffId)
                            .put("staffSig", row.staffSig)
                        val approvedBy = row.approvedBy
                        if (approvedBy != null) {
                            op.put("approvedBy", approvedBy)
                        }
                    } else {
                        op.put("data", row.data)
                    }
                    op
                })
                val ids = batch.map { it.opId }
                val res: JSONObject = withClock { syncRes(device, ops) }
                // Once revoked, removing blocks new records while the queue drains.
                if (res.optBoolean("revoked")) {
                    revoked = true
                    removing = true
                }
                val applied: Int = lock.withLock { io { syncApply(batch, res) } }
                sent += applied
                done.addAll(ids)
                round++
                if (batch.isEmpty()) break
            }
            // A revoked device is wiped once nothing is left to send.
            if (revoked && pendingOps.isEmpty() && unreadable == 0) {
                wipe()
                return true
            }
            _status.update { st ->
                val now = d.now()
                val message = if (revoked) OfflineText.revokedSending() else null
                st.copy(
                    online = true,
                    syncing = false,
                    pending = pendingOps.size + unreadable,
                    rejected = countIssues(true),
                    warnings = countIssues(false),
                    lastSyncAt = now,
                    asOf = asOf,
                    lastError = message,
                    sentAt = if (sent > 0) d.now() else st.sentAt,
                )
            }
            tickGate()
            return true
        } catch (e: OffApiError) {
            // A revocation error wipes at once, even with ops still queued.
            if (isRevoked(e)) {
                wipe()
                return true
            }
            // Status 0 means the server was not reached at all.
            _status.update { it.copy(online = e.status != 0, syncing = false, lastError = apiError(e).message) }
            tickGate()
            return false
        } catch (e: OffError) {
            _status.update { it.copy(syncing = false, lastError = e.userText()) }
            return false
        } catch (e: SQLiteFullException) {
            _status.update { it.copy(syncing = false, lastError = OfflineText.diskFull()) }
            return false
        } finally {
            // Clears the syncing flag on every exit path, including early returns inside the try.
            if (_status.value.syncing) {
                _status.update { it.copy(syncing = false) }
            }
        }
    }

    override suspend fun syncNow() = sync(true)

    /** روزهای آفلاین و نتیجهٔ gate را در وضعیت می‌نویسد؛ میان روز ششم و هفتم degradeTactic روشن است. */
    fun tickGate() {
        // A failing gate check reads as "ok" so the status update itself cannot fail.
        val gate = try {
            if (helper != null) gate() else "ok"
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            "ok"
        }
        // Offline time is counted from the later of now and maxSeen and shown in whole days: 6.5
        // days shows as 6, and the warning is on from 518,400,000 ms up to but not including
        // 604,800,000 ms.
        val elapsed = if (onlineAt > 0) kotlin.math.max(now(), maxSeen) - onlineAt else 0L
        val tactic = elapsed in 518_400_000L until 604_800_000L
        _status.update { it.copy(
            gate = gate,
            offlineDays = (elapsed / 86_400_000L).toInt(),
            graceWarn = tactic,
        ) }
    }

    /** WIPE: وضعیت محلی پاک و status به حالت revoked برده می‌شود. */
    suspend fun wipe() {
        // Deletes the file and resets the in-memory identity, counters and queue under lock; the
        // status is then replaced by a fresh revoked status.
        lock.withLock {
            io { wipeDatabase() }
            dev = null
            pendingOps.clear()
            lastNo = 0; seqFloor = 0; asOf = 0L; onlineAt = 0L
            lastOpSeq = 0L
            unreadable = 0
        }
        _status.update {
            OfflineStatus(
                kind = kind, bizId = bizId, lastError = OfflineText.revoked(),
                revoked = true,
            )
        }
        try {
            // Listener errors are ignored so a wipe cannot be undone by them; only real
            // cancellation propagates.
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

  companion object {
    /**
     * Setting seen removes the op from issue lists, and purge can then drop it once it is past the
     * 30-day cutoff.
     */
    private fun ackIssue(e: OfflineEngine, s: String) { e.getDb().execSQL("UPDATE ops SET seen = 1 WHERE opId = ?", arrayOf(s)) }
    private fun openAfterAdopt(e: OfflineEngine) { e.openLocked() }

    /** Seals the device credentials into the meta table and keeps them in memory. */
    private fun adoptDevice(e: OfflineEngine, d: OffDevice) {
      val sealer = e.d.sealer
      val json = JSONObject().put("deviceId", d.deviceId).put("series", d.series).put("secret", d.secret).toString()
      e.setMeta("dev", sealer.seal(json))
      // State is saved right after the device so both rows are written together.
      e.dev = d; e.saveState()
    }
  }
}
