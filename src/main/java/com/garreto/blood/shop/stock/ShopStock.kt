/*
 * Talks to the server's community endpoint for pharmacy shelf stock: it lists items and purchase
 * receipts, saves and deletes items, books adjustments, purchases and sale-to-stock conversions,
 * and turns the JSON replies into StockItem, ShopPurchase and related values. Two Compose states,
 * cache and flags, are filled by items() and patched in place after single-item writes, so screens
 * reading them update without a refetch. Writes that move stock end with a best-effort items()
 * refresh, while adjust and unpaid purchaseAdd divert to a local OfflineStore when the in-app
 * offline switch is on for the pharmacy partition. The rest are pure helpers for search, expiry
 * and day text, money checks and numeric input.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.mutableStateOf
import com.garreto.blood.core.Money
import com.garreto.blood.core.UserError
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.str
import com.garreto.blood.pharmacy.PharmacyBooks
import com.garreto.blood.shop.barcode.ProductBarcode
import com.garreto.blood.shop.offline.OffOp
import com.garreto.blood.shop.offline.OffPurchaseLine
import com.garreto.blood.shop.offline.Offline
import com.garreto.blood.shop.offline.OfflineStore
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.latinDigits
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONArray
import org.json.JSONObject

/**
 * A singleton, so cache and flags are one shared copy for every screen in the process.
 */
object ShopStock {
    // ── Core ────────────────────────────────────────────────────────
    private suspend fun call(action: String, body: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", body.put("action", action))

    /**
     * Null means no list has been loaded yet; put() leaves a null cache alone, so single-item
     * patches only take effect after the first items() call.
     */
    val cache = mutableStateOf<List<StockItem>?>(null)
    /**
     * Filled from the "review" array of the same books_items reply as the items, and trimmed
     * locally by flagSeen.
     */
    val flags = mutableStateOf<List<StockFlag>>(emptyList())

    suspend fun items(): List<StockItem> {
        // One request feeds both states: flags are set before the item list replaces the cache
        // wholesale.
        val r = call("books_items")
        flags.value = parseFlags(r)
        return parseItems(r).also { cache.value = it }
    }

    suspend fun purchases(): List<ShopPurchase> =
        parsePurchases(call("books_purchases"))

    // ── Parsers ─────────────────────────────────────────────────────
    private fun objs(a: JSONArray?): List<JSONObject> {
        // A missing array reads as an empty list, so parsers never see null.
        if (a == null) return emptyList()
        // Entries that are not JSON objects are skipped rather than failing the whole parse.
        return (0 until a.length()).mapNotNull { a.optJSONObject(it) }
    }

    // A present, non-null, non-NaN number; else null.
    private fun JSONObject.dbl(k: String): Double? {
        if (has(k) && !isNull(k)) {
            val d = optDouble(k)
            if (!d.isNaN()) return d
        }
        return null
    }

    // A present, positive whole number; else null.
    private fun JSONObject.int(k: String): Int? {
        if (has(k) && !isNull(k)) {
            val n = optInt(k)
            // Zero or negative counts such as perStrip 0 come back as null, so they read as
            // unknown, not as a real pack size.
            if (n > 0) return n
        }
        return null
    }

    private fun JSONObject.lng(k: String): Long? {
        // Unlike int, this keeps zero and negative values; only a missing or JSON-null key gives
        // null.
        if (has(k) && !isNull(k)) return optLong(k)
        return null
    }

    private fun JSONObject.txt(k: String): String? {
        if (has(k) && !isNull(k)) {
            val s = optString(k)
            // A whitespace-only value such as "  " counts as absent.
            if (s.isBlank()) return null
            return s
        }
        return null
    }

    /**
     * Turns Kotlin null into JSONObject.NULL so put writes an explicit null key; org.json's put
     * with a plain null removes the key instead.
     */
    private fun Any?.orNull(): Any = this ?: JSONObject.NULL

    /**
     * Flags without an id are dropped; missing quantities default to 0.0 rather than null.
     */
    fun parseFlags(o: JSONObject): List<StockFlag> = objs(o.optJSONArray("review")).map {
        StockFlag(it.str("id"), it.str("itemId"), it.str("name"),
            it.optDouble("wanted", 0.0), it.optDouble("had", 0.0), it.optDouble("short", 0.0),
            it.str("deviceId"), it.optLong("at"))
    }.filter { it.id.isNotBlank() }

    /**
     * An item must carry both an id and a name to be kept.
     */
    fun parseItems(o: JSONObject): List<StockItem> =
        objs(o.optJSONArray("items")).map(::parseItem).filter { it.id.isNotBlank() && it.name.isNotBlank() }

    /**
     * qty, cost and price stay null when absent, while expiredQty falls back to 0.0 and inStock to
     * true; a discount survives only when its type is "pct" or "amt", any other type gives no
     * discount.
     */
    fun parseItem(o: JSONObject) = StockItem(o.str("id"), o.str("name"), o.str("generic"),
        o.str("form"), o.str("unit"), o.dbl("qty"), o.dbl("cost"),
        o.dbl("price"),
        o.optJSONObject("disc")?.let { d ->
            val t = d.str("type").takeIf { it == "pct" || it == "amt" }
            t?.let { StockDisc(it, d.optDouble("v", 0.0)) }
        },
        o.dbl("salePrice"), o.dbl("lowAt"),
        o.txt("expiry"), o.optBoolean("inStock", true), o.optBoolean("low"),
        o.lng("expDays"), o.lng("lastSaleAt"), o.optLong("updatedAt"),
        ProductBarcode.codeOf(o), o.int("perStrip"), o.int("perBox"),
        o.optInt("rev"), StockLots.parseLots(o.optJSONArray("lots")),
        o.dbl("expiredQty") ?: 0.0)

    fun parsePurchase(p: JSONObject): ShopPurchase {
        val lines = objs(p.optJSONArray("lines")).map {
            // A missing qty becomes 0.0, and per defaults to 1 and is raised to at least 1, so a
            // stored per of 0 still reads as 1.
            ShopPurchaseLine(it.str("itemId"), it.str("name"), it.optDouble("qty", 0.0),
                it.dbl("unitCost"), it.txt("expiry"), it.dbl("total"),
                it.str("pack"), it.optInt("per", 1).coerceAtLeast(1),
                it.dbl("returnable"))
        }
        // The money block exists only when "due" is present and not null; once it does, each
        // missing amount inside it reads as 0.0.
        val money = if (p.has("due") && !p.isNull("due")) PurchaseMoney(
            p.dbl("paidAtPurchase") ?: 0.0,
            p.dbl("paid") ?: 0.0,
            p.dbl("credited") ?: 0.0,
            p.dbl("due") ?: 0.0,
            p.dbl("returned") ?: 0.0) else null
        return ShopPurchase(p.str("id"), p.optLong("at"), p.str("supplier"), p.str("note"),
            lines, p.optDouble("total", 0.0), money)
    }

    /**
     * Purchases also arrive under "items"; receipts without an id are dropped.
     */
    fun parsePurchases(o: JSONObject): List<ShopPurchase> =
        objs(o.optJSONArray("items")).map(::parsePurchase).filter { it.id.isNotBlank() }

    // ── Items ───────────────────────────────────────────────────────
    suspend fun save(draft: StockDraft): StockItem {
        try {
            val r = call("books_item_save", saveBody(draft))
            // A reply without an item object is shown to the user as a save failure.
            val it = r.optJSONObject("item")?.let(::parseItem)
                ?: throw UserError(tr("Could not save", "\u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09a8\u09bf"), true)
            // Patches the saved item into the cache so lists update without a full reload.
            put(it); return it
        } catch (e: ServerError) {
            // On a "stale" rejection carrying the server's current item, the cache takes that copy
            // and StaleItemError hands it to the caller so the form can reload and retry; any
            // other server error passes through unchanged.
            if (e.code == "stale") {
                val cur = e.data?.optJSONObject("item")?.let(::parseItem)
                if (cur != null) { put(cur); throw StaleItemError(cur) }
            }
            throw e
        }
    }

    fun saveBody(d: StockDraft) = JSONObject().apply {
        // An edit sends id and rev; a new item instead sends opening qty, pack, expiry and batch,
        // so editing an item never resends stock quantities through this body.
        if (d.id != null) {
            put("id", d.id); d.rev?.let { put("rev", it) }
        } else {
            // Pack is only sent alongside a known opening quantity.
            put("qty", d.qty.orNull()); if (d.qty != null && d.pack.isNotBlank()) put("pack", d.pack)
            put("expiry", d.expiry.orNull())
            // Batch is trimmed and cut to 40 characters, the same limit purchaseBody uses.
            if (d.batch.isNotBlank()) put("batch", d.batch.trim().take(40))
        }
        put("name", d.name.trim()); put("generic", d.generic); put("form", d.form); put("unit", d.unit)
        put("perStrip", d.perStrip.orNull()); put("perBox", d.perBox.orNull())
        put("cost", d.cost.orNull()); put("price", d.price.orNull())
        // A removed discount is sent as an explicit JSON null.
        put("disc", if (d.disc == null) JSONObject.NULL else JSONObject().put("type", d.disc.type).put("v", d.disc.v))
        put("lowAt", d.lowAt.orNull()); put("code", d.code.orNull())
    }

    suspend fun quickAdd(name: String, generic: String, form: String): StockItem {
        // Sends only name, generic and form, with no id or rev, so no stale check applies.
        val r = call("books_item_save",
            JSONObject().put("name", name).put("generic", generic).put("form", form))
        val it = r.optJSONObject("item")?.let(::parseItem)
            ?: throw UserError(tr("Could not save", "\u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09a8\u09bf"), true)
        put(it); return it
    }

    suspend fun delete(id: String, confirm: Boolean = false) {
        // confirm is only sent when true.
        call("books_item_delete", JSONObject().put("id", id).apply { if (confirm) put("confirm", true) })
        // The cache is filtered only after the server call succeeds; an unloaded cache stays null.
        cache.value = cache.value?.filter { it.id != id }
    }

    suspend fun setInStock(id: String, on: Boolean): StockItem {
        val r = call("books_item_stock", JSONObject().put("id", id).put("on", on))
        val it = r.optJSONObject("item")?.let(::parseItem)
            ?: throw UserError(tr("Could not save", "\u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09a8\u09bf"), true)
        put(it); return it
    }

    suspend fun addNames(names: List<String>) {
        call("stock_set", JSONObject().put("add", JSONArray(names)))
        // Unlike the other refreshes here, a failure of this one propagates to the caller.
        items() // refresh the cache
    }

    // Replace or append the item in the cache, keeping it sorted.
    private fun put(item: StockItem) {
        val cur = cache.value ?: return
        val i = cur.indexOfFirst { it.id == item.id }
        // Replaces the first entry with the same id, otherwise appends.
        val next = if (i >= 0) cur.toMutableList().also { it[i] = item } else cur + item
        // Sorted case-insensitively by name, so "aspirin" lands before "Zinc".
        cache.value = next.sortedBy { it.name.lowercase() }
    }

    suspend fun adjust(a: StockAdjust) {
        // Offline (in-app switch): record the adjustment locally instead of calling the server.
        offlineStore()?.let { it.record(OffOp.Adjust(a.itemId, a.kind, a.qty, a.pack, a.reason, a.note)); return }
        call("books_adjust", adjustBody(a))
        // Every refresh failure is swallowed except a real cancellation, which is rethrown to keep
        // coroutine cancellation working; TimeoutCancellationException is a CancellationException
        // too, so it is excluded and a timed-out refresh does not fail the booked adjustment.
        try { items() } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e }
    }

    fun adjustBody(a: StockAdjust): JSONObject {
        val body = JSONObject().put("kind", a.kind).put("itemId", a.itemId).put("qty", a.qty)
        if (a.pack.isNotBlank()) body.put("pack", a.pack)
        // Reason and note are only sent for write-offs; the note is trimmed and cut to 120
        // characters.
        if (a.kind == "writeoff") { body.put("reason", a.reason); if (a.note.isNotBlank()) body.put("note", a.note.trim().take(120)) }
        if (a.kind == "count" && a.seen != null) body.put("seen", a.seen) // the count the clerk actually counted
        // A lot id narrows a write-off to that lot; other kinds never send it.
        if (a.kind == "writeoff" && a.lotId != null) body.put("lotId", a.lotId)
        return body
    }

    suspend fun flagSeen(id: String) {
        call("offline_review_done", JSONObject().put("id", id))
        // The flag leaves the local list only after the server accepts it.
        flags.value = flags.value.filter { it.id != id }
    }

    // Log a purchase receipt, then refresh the cache.
    suspend fun purchaseAdd(at: String?, supplier: String, lines: List<PurchaseLineIn>, paid: Double? = null) {
        // Offline (in-app switch), only when no payment is given: queue ONE combined record op
        // so the whole receipt is a single sync unit.
        if (paid == null) {
            // A purchase with a payment never takes this path and always goes to the server; the
            // queued lines drop the receipt date and batch, and a null expiry becomes an empty
            // string.
            offlineStore()?.let {
                it.record(OffOp.Purchase(lines.map { ln ->
                    OffPurchaseLine(ln.itemId, ln.name, ln.qty, ln.unitCost,
                        expiry = ln.expiry.orEmpty(), pack = ln.pack)
                }, supplier)); return
            }
        }
        // Reached when no offline store is active or a payment was given.
        call("books_purchase_add", purchaseBody(at, supplier, lines, paid))
        // Best-effort refresh: the booking already succeeded above, so a failed refresh
        // must not surface as a failed save.
        try { items() } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e }
    }

    fun purchaseBody(at: String?, supplier: String, lines: List<PurchaseLineIn>, paid: Double? = null) = JSONObject().apply {
        // The date and the paid amount are only sent when given; the supplier is trimmed.
        at?.let { put("at", it) }; put("supplier", supplier.trim())
        paid?.let { put("paid", it) }
        put("lines", JSONArray(lines.map { l ->
            JSONObject().put(if (l.itemId != null) "itemId" else "name", l.itemId ?: l.name)
                .put("qty", l.qty)
                .apply { if (l.pack.isNotBlank()) put("pack", l.pack) }
                .put("unitCost", l.unitCost.orNull()).put("expiry", l.expiry.orNull())
                .apply { if (l.batch.isNotBlank()) put("batch", l.batch.trim().take(40)) } // supplier's batch/lot
        }))
    }

    // Delete a purchase receipt, then refresh the cache (best-effort, as in purchaseAdd).
    suspend fun purchaseDelete(id: String) {
        // The refresh below follows the same rule as in adjust.
        call("books_purchase_delete", JSONObject().put("id", id))
        try { items() } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e }
    }

    // ── Pharmacy auto-stock ─────────────────────────────────────────
    // Books sale lines against the shelf; returns the converted lines and the ids the server created.
    suspend fun saleToStock(entries: List<StockConvertLine>): Pair<List<StockConverted>, List<String>> {
        // The reply carries one converted entry per booked line, matched back by saleId and idx.
        val r = call("books_sale_to_stock", convertBody(entries))
        val converted = objs(r.optJSONArray("items")).map {
            StockConverted(it.str("saleId"), it.optInt("idx"), it.str("itemId"), it.str("name"),
                it.dbl("unitCost"), it.dbl("cost"), it.dbl("profit"))
        }
        // `created` = shelf items created by this call.
        val created: List<String> = r.optJSONArray("created")?.let { a ->
            (0 until a.length()).map { a.optString(it) }
        } ?: emptyList()
        // The conversion is already booked, so only a real cancellation can fail the call after
        // this point.
        try { items() } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e } // booking stands
        return converted to created
    }

    fun convertBody(lines: List<StockConvertLine>) = JSONObject().apply {
        // Optional fields are only sent when present: a blank unit is left out and shelf is only
        // sent when true.
        put("lines", JSONArray(lines.map { e ->
            JSONObject().put("saleId", e.saleId).put("idx", e.idx)
                .apply { e.itemId?.let { put("itemId", it) } }
                .apply { e.name?.let { put("name", it.trim()) } }
                .apply { e.unitCost?.let { put("unitCost", it) } }
                .apply { e.price?.let { put("price", it) } }
                .apply { e.unit?.takeIf(String::isNotBlank)?.let { put("unit", it) } }
                .apply { if (e.shelf) put("shelf", true) }
        }))
    }

    // ── Offline writes: in-app switch only ──────────────────────────
    private suspend fun offlineStore(): OfflineStore? {
        // With no current user the stock writes go straight to the server.
        val uid = Offline.currentUid() ?: return null
        // Stock ops go to the pharmacy partition, keyed by the pharmacy id when known, else the user id.
        val owner = MyWork.summary.value.pharmacy?.id ?: uid
        // When the switch is off for this owner, callers get null and stay online.
        if (!Offline.useLocal("pharmacy", owner)) return null
        return Offline.store("pharmacy", owner)
    }

    // ── Helpers ─────────────────────────────────────────────────────
    val UNITS = listOf("piece", "bottle", "tube", "vial", "sachet", "other")
    /**
     * reasonText also names "before_count" and "newer_count", which are not choices in this list.
     */
    val REASONS = listOf("expired", "damaged", "lost", "supplier", "other")
    const val NEAR_EXPIRY_DAYS = 30

    fun matches(i: StockItem, f: StockFilter) = when (f) {
        StockFilter.ALL -> true; StockFilter.LOW -> i.low
        StockFilter.OUT -> !i.inStock; StockFilter.EXP -> i.expiringSoon
    }
    fun count(items: List<StockItem>, f: StockFilter) = items.count { matches(it, f) }
    fun filter(items: List<StockItem>, q: String, f: StockFilter): List<StockItem> {
        // The text query has its digits turned Latin and is lower-cased, while the barcode check
        // uses a normalized form of the raw query; an empty query keeps every item that passes the
        // filter.
        val t = latinDigits(q).trim().lowercase(); val code = ProductBarcode.normalize(q)
        return items.filter { matches(it, f) && (t.isEmpty() ||
            it.name.lowercase().contains(t) || it.generic.lowercase().contains(t) || ProductBarcode.same(it.code, code)) }
    }
    /**
     * Returns at most limit matches, six unless given, and nothing for a blank query.
     */
    fun find(items: List<StockItem>, q: String, limit: Int = 6): List<StockItem> {
        val t = latinDigits(q).trim().lowercase()
        if (t.isEmpty()) return emptyList()
        // A scanned exact code resolves to a single item — the substring path below is for names only.
        ProductBarcode.find(items, q) { it.code }?.let { return listOf(it) }
        // Names that start with the query rank ahead of names or generics that merely contain it;
        // an item is never listed twice because the second group excludes the first.
        val starts = items.filter { it.name.lowercase().startsWith(t) }
        val contains = items.filter { !it.name.lowercase().startsWith(t) && (
            it.name.lowercase().contains(t) || it.generic.lowercase().contains(t)) }
        return (starts + contains).take(limit)
    }

    // Name key: trimmed, lower-case, runs of whitespace collapsed to one space.
    fun key(s: String): String = s.trim().lowercase().replace(Regex("\\s+"), " ")

    // Exact key match first; else the one item whose name extends, or is extended by, the given name.
    fun matchItem(items: List<StockItem>, name: String): StockItem? {
        val k = key(name)
        if (k.isEmpty()) return null
        items.firstOrNull { key(it.name) == k }?.let { return it }
        // A partial match must end on a word boundary: "paracetamol" matches "paracetamol 500",
        // "para" does not, and two partial matches give null.
        return items.filter {
            key(it.name).startsWith(k + " ") || k.startsWith(key(it.name) + " ")
        }.singleOrNull()
    }

    // The words shown under a stock card — only facts we actually have.
    fun cardLine(i: StockItem): String = listOfNotNull(
        i.qty?.let { i.words },
        i.cost?.let { tr("cost ", "কেনা ") + PharmacyBooks.taka(it) },
        i.price?.let { tr("price ", "বিক্রি ") + PharmacyBooks.taka(it) },
    ).joinToString(" · ")

    /**
     * A pack word is added only for lines with a non-blank pack.
     */
    fun linesText(p: ShopPurchase): String = p.lines.joinToString(", ") {
        it.name + " \u00d7" + PharmacyBooks.qty(it.qty) +
            if (it.pack.isNotBlank()) " " + packWord(it.pack, "", null) else ""
    }

    // ── Expiry dates ────────────────────────────────────────────────
    // Stored as "YYYY-MM", shown as "Jun 2027".
    private val MONTHS_BN = listOf("জানু", "ফেব্রু", "মার্চ", "এপ্রিল", "মে", "জুন", "জুলাই", "আগস্ট", "সেপ্টে", "অক্টো", "নভে", "ডিসে")
    private val MONTHS_EN = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    /**
     * m is 1-based and must be 1 to 12; the callers here check that first.
     */
    fun monthName(m: Int) = tr(MONTHS_EN[m - 1], MONTHS_BN[m - 1])

    /**
     * "2027-06" gives the month name and the year through num; anything malformed, such as
     * "2027-13", is returned unchanged and blank gives an empty string.
     */
    fun expiryText(s: String?): String {
        if (s.isNullOrBlank()) return ""
        val p = s.split("-")
        val y = p.getOrNull(0)?.toIntOrNull() ?: return s
        val m = p.getOrNull(1)?.toIntOrNull() ?: return s
        if (m !in 1..12) return s
        return "${monthName(m)} ${num(y)}"
    }

    /**
     * The expired note is appended only when the item reports itself expired.
     */
    fun expiryLine(i: StockItem): String = expiryText(i.expiry) +
        if (i.expired) tr(" (expired)", " (\u09ae\u09c7\u09af\u09bc\u09be\u09a6 \u09b6\u09c7\u09b7)") else ""

    private val DHAKA: TimeZone = TimeZone.getTimeZone("Asia/Dhaka")

    /**
     * Calendar day of an instant in Dhaka time as YYYY-MM-DD; Locale.US keeps the digits Latin.
     */
    fun dayKey(ms: Long) = java.util.Calendar.getInstance(DHAKA).run { timeInMillis = ms
        "%04d-%02d-%02d".format(Locale.US, get(java.util.Calendar.YEAR),
            get(java.util.Calendar.MONTH) + 1, get(java.util.Calendar.DAY_OF_MONTH)) }
    /**
     * The same key in UTC; an instant at 20:00 UTC falls on the next day in dayKey, since Dhaka is
     * six hours ahead.
     */
    fun utcDayKey(ms: Long) = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC")).run { timeInMillis = ms
        "%04d-%02d-%02d".format(Locale.US, get(java.util.Calendar.YEAR),
            get(java.util.Calendar.MONTH) + 1, get(java.util.Calendar.DAY_OF_MONTH)) }
    /**
     * A part that is not a number becomes 1; clear() zeroes the time fields so the result is
     * exactly UTC midnight of that day.
     */
    fun utcMidnightOf(day: String): Long {
        val (y, m, d) = day.split("-").map { it.toIntOrNull() ?: 1 }
        return java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            clear(); set(y, m - 1, d)
        }.timeInMillis
    }
    fun dayText(day: String): String {
        // Needs exactly three numeric parts with a month in 1..12, otherwise the key is shown as
        // is; the day is not range-checked.
        val (y, m, d) = day.split("-").mapNotNull { it.toIntOrNull() }.takeIf { it.size == 3 && it[1] in 1..12 }
            ?: return day
        return "${num(d)} ${monthName(m)} ${num(y)}"
    }
    /**
     * Always formats in Dhaka time, through dayKey.
     */
    fun dateText(ms: Long) = dayText(dayKey(ms))

    /**
     * Shown after save throws StaleItemError.
     */
    fun staleText() = tr("This product changed in the meantime — check the new values and save again",
        "এর মধ্যে পণ্যটা বদলেছে — নতুন মান দেখে আবার সেভ করুন")

    fun stockChangedText(now: String, mine: String) = tr(
        "The stock changed in the meantime (now $now). Use your count of $mine?",
        "এর মধ্যে স্টক বদলেছে (এখন $now)। আপনার গোনা $mine-ই বসাবেন?")

    fun countFirstText() = tr("Count and correct the stock first",
        "\u0986\u0997\u09c7 \u0997\u09c1\u09a8\u09c7 \u09b8\u09cd\u099f\u0995 \u09a0\u09bf\u0995 \u0995\u09b0\u09c1\u09a8")

    fun deleteStockText(words: String) = tr("In stock: $words \u2014 deleting writes it off.",
        "\u09b8\u09cd\u099f\u0995\u09c7 \u0986\u099b\u09c7 $words \u2014 \u09ae\u09c1\u099b\u09b2\u09c7 \u09a8\u09b7\u09cd\u099f/\u09ac\u09be\u09a6 \u09b9\u09bf\u09b8\u09c7\u09ac\u09c7 \u0989\u09a0\u09ac\u09c7\u0964")

    /**
     * Unknown codes are shown raw.
     */
    fun reasonText(r: String): String = when (r) {
        "supplier" -> tr("Returned to the company",
            "\u0995\u09cb\u09ae\u09cd\u09aa\u09be\u09a8\u09bf\u09a4\u09c7 \u09ab\u09c7\u09b0\u09a4")
        "expired" -> tr("Expired", "\u09ae\u09c7\u09af\u09bc\u09be\u09a6 \u09b6\u09c7\u09b7")
        "lost" -> tr("Lost", "\u09b9\u09be\u09b0\u09be\u09a8\u09cb")
        "other" -> tr("Other", "\u0985\u09a8\u09cd\u09af")
        "before_count" -> tr("Before the last count \u2014 already in it",
            "\u0997\u09cb\u09a8\u09be\u09b0 \u0986\u0997\u09c7\u09b0 \u2014 \u0997\u09cb\u09a8\u09be\u09af\u09bc \u09a7\u09b0\u09be \u0986\u099b\u09c7")
        "damaged" -> tr("Broken / damaged", "\u09ad\u09be\u0999\u09be/\u09a8\u09b7\u09cd\u099f")
        "newer_count" -> tr("A later count is there \u2014 no change",
            "\u09aa\u09b0\u09c7\u09b0 \u0997\u09cb\u09a8\u09be \u0986\u099b\u09c7 \u2014 \u09ac\u09a6\u09b2 \u09a8\u09c7\u0987")
        else -> r
    }

    /**
     * Unknown units give an empty string, not the code.
     */
    fun unitText(u: String): String = when (u) {
        "bottle" -> tr("bottle", "\u09ac\u09cb\u09a4\u09b2")
        "sachet" -> tr("sachet", "\u09b8\u09cd\u09af\u09be\u09b6\u09c7")
        "box" -> tr("box", "\u09ac\u0995\u09cd\u09b8")
        "tube" -> tr("tube", "\u099f\u09bf\u0989\u09ac")
        "vial" -> tr("vial", "\u09ad\u09be\u09af\u09bc\u09be\u09b2")
        "other" -> tr("other", "\u0985\u09a8\u09cd\u09af")
        "piece" -> tr("pcs", "\u09aa\u09bf\u09b8")
        "strip" -> tr("strip", "\u09aa\u09be\u09a4\u09be")
        else -> ""
    }

    // ── Money ───────────────────────────────────────────────────────
    fun afterDisc(price: Double?, disc: StockDisc?): Double? {
        // Without both a price and a discount there is no discounted price.
        if (price == null || disc == null) return null
        // The discount amount comes from Money.disc and is subtracted through Money.minus.
        return Money.minus(price, Money.disc(price, disc.type, disc.v))
    }

    /**
     * NaN is how readNum marks input that could not be read, so this tells bad input from blank.
     */
    fun bad(d: Double?): Boolean = d != null && d.isNaN()

    // True when the (discounted) selling price is below the cost.
    fun belowCost(cost: Double?, price: Double?, disc: StockDisc?): Boolean {
        // Without a known cost nothing counts as below cost.
        if (cost == null) return false
        val after = afterDisc(price, disc)
        // The discounted price is compared when one exists, else the plain price; a missing price
        // is never below cost.
        return (after != null && after < cost) || (after == null && price != null && price < cost)
    }

    fun discText(disc: StockDisc?): String {
        if (disc == null) return ""
        // A percentage shows as a plain number with "%", anything else as a taka amount.
        if (disc.type == "pct") return PharmacyBooks.qty(disc.v) + "%"
        return PharmacyBooks.taka(disc.v)
    }

    // Keeps Latin or Bengali digits and one dot, at most `frac` decimals, up to 10 characters.
    fun numInput(s: String, frac: Int = 2): String =
        buildString {
        var dot = false
        var decimals = 0
        for (ch in s) {
            val digit = ch in '0'..'9' || ch in '০'..'৯'
            // Digits after frac decimals are dropped, so "12.345" becomes "12.34"; a second dot
            // and all other characters are skipped.
            if (digit && (!dot || decimals < frac)) { append(ch); if (dot) decimals++ }
            else if (ch == '.' && !dot) { append(ch); dot = true }
            // The length check runs after each append, so the result never passes 10 characters.
            if (length >= 10) break
        }
    }

    fun numStr(d: Double?): String {
        if (d == null) return ""
        // Whole numbers lose the ".0", so 5.0 becomes "5" while 2.5 stays "2.5".
        if (d == Math.floor(d)) return d.toLong().toString()
        return d.toString()
    }

    // Blank → null; unparsable, infinite or negative → NaN.
    fun readNum(s: String): Double? {
        // Bengali digits become Latin and commas are removed, so "1,250" reads as 1250.0.
        val t = latinDigits(s).replace(",", "").trim()
        if (t.isEmpty()) return null
        val d = t.toDoubleOrNull() ?: return Double.NaN
        // Zero is accepted; negative values such as "-3" become NaN.
        if (!d.isInfinite() && !d.isNaN() && d >= 0.0) return d
        return Double.NaN
    }

    const val STOCK_MODE = "stock_mode"
}
