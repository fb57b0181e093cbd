package com.garreto.blood.shop.offline

import com.garreto.blood.core.security.KeystoreHealth
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.work.latinDigits
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs

class OfflineEngine(
    private val deps: OfflineDeps
) : OfflineStore {

    /** An op's decrypted payload and its signing details. */
    class Packed(
        val data: JSONObject,
        val wire: String?,
        val staffId: String?,
        val staffSig: String?,
        val approvedBy: JSONObject?
    )

    /**
     * Kotlin's Mutex is not reentrant, and learnTime takes this lock itself, so calling learnTime
     * while already holding it would suspend forever.
     */
    private val lock = Mutex()

    /** The local database helper; null until opened. */
    private var db: OfflineDbHelper? = null

    /** Pending ops, in seq order. */
    private val pendingOps = mutableListOf<OpRow>()

    // -- the grace period's clock ----------------------------------------------
    private var onlineAt: Long = 0L
    private var maxSeen: Long = 0L
    private var skew: Long = 0L

    /** Pending ops that could not be decrypted at the last load. */
    private var unreadable: Int = 0

    // -- lab price extras ---------------------------------------------------------
    private var homeFee: Double? = null
    private var discountPct: Double? = null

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

    override suspend fun items(query: String): List<OffItem> = lock.withLock {
        io {
            openLocked()
            val q = search(latinDigits(query))
            // Blank query: the first 300 by name; otherwise at most 50, prefix matches first.
            val where = if (q.isBlank()) {
                "SELECT json, stock FROM items ORDER BY name LIMIT 300"
            } else {
                "SELECT json, stock FROM items WHERE search LIKE ? ESCAPE '\\' ORDER BY CASE WHEN search LIKE ? ESCAPE '\\' THEN 0 ELSE 1 END, name LIMIT 50"
            }
            // The two binds fill the two placeholders in order: a "contains" pattern for the
            // filter and a "starts with" pattern for the ordering.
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
        // A zero or negative server time carries no information and leaves the skew alone.
        if (ms <= 0) return
        val measured = ms - deps.now()
        if (!force && abs(measured - skew) <= 60_000L) return
        lock.withLock {
            io {
                // Both stored stamps move by the change in skew so they stay on the same corrected
                // clock; a zero stamp means unset and stays zero.
                val shift = measured - skew
                skew = measured
                if (onlineAt > 0) onlineAt += shift
                if (maxSeen > 0) maxSeen += shift
                try {
                    // With no database open there is nowhere to save, and a failed save does not
                    // undo the in-memory shift.
                    if (db != null) saveGrace()
                } catch (e: Throwable) {
                    // Coroutine cancellation is rethrown so it still propagates, while a timeout
                    // counts as an ordinary failure and is swallowed.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                }
            }
        }
    }

    /** Escapes the LIKE wildcards and the escape character itself. */
    private fun likeEsc(a: String): String = a.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")

    private fun loadPending() {
        pendingOps.clear()
        // This local count is compared with the previous load's count before it replaces the
        // field.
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
                // An op whose payload cannot be opened is counted and left out of pendingOps. An
                // op whose effects cannot be opened is kept, with no effects.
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
                    wireOpId = packed.wire,
                    staffId = packed.staffId,
                    staffSig = packed.staffSig,
                    approvedBy = packed.approvedBy
                )
            }
        }
        // Report unreadable records once, when they first appear.
        if (unreadable > 0 && this.unreadable == 0) {
            // This reports only when the count goes from zero to some, not on every load while
            // records stay unreadable. The count resets once all records open again.
            KeystoreHealth.failed("offline_open")
        }
        this.unreadable = unreadable
    }

    /** Records now as the last time online. */
    private fun markOnline() {
        onlineAt = now()
        // Reset together with onlineAt so the highest seen time never lags the new online time.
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
        // An op with no receipt key, or whose receipt is no longer stored, has nothing to link.
        val key = row.receiptKey ?: return
        val rec = getReceipt(key) ?: return
        val parsedInvoice = resp.optJSONObject("invoice")?.let {
            val parsed = try {
                InvoiceApi.parse(it)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }
            // A parsed invoice without an id is treated as absent.
            parsed?.takeIf { p -> p.id.isNotBlank() }
        }

        if (row.type in setOf("sale", "lab_bill", "fee")) {
            // The official number: the response's, then the parsed invoice's,
            // and only then the offline one. If it differs from the offline
            // number, remember the offline one.
            val official = resp.optString("no").takeIf { it.isNotBlank() && it != "null" }
                ?: parsedInvoice?.no ?: rec.inv.no
            // When the number changes, this keeps the stored device number, or the offline number
            // if none was stored, e.g. offline "D-12" with official "2041" keeps "D-12".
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
                    inv = linked.copy(no = official, syncError = "", synced = true),
                    sync = "synced",
                    error = "",
                    warn = verifyUrl ?: rec.warn,
                    deviceNo = originalInv
                )
            )
        } else {
            // The receipt stays pending while another of its ops is still pending.
            val stillBlocked = pendingOps.any {
                it.receiptKey == rec.key && it.opId != row.opId && it.opId !in stillPendingOps
            }
            // The receipt's own offline flag is kept, not the server's.
            val inv = parsedInvoice?.copy(syncError = "", offline = rec.inv.offline, synced = true) ?: rec.inv
            putReceipt(rec.copy(inv = inv, sync = if (stillBlocked) "pending" else "synced"))
        }
    }
}
