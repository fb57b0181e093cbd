package com.garreto.blood.shop.offline

import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.invoice.InvoiceKinds
import com.garreto.blood.invoice.InvoiceMath
import com.garreto.blood.shop.barcode.ProductBarcode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONArray
import org.json.JSONObject

/**
 * The parsing half of the offline mirror, in one place.
 *
 * What this must NOT do, anywhere: use `r.optDouble("x", 0.0)`. `optDouble` returns NaN for
 * an absent key and for a JSON null. Numbers go through [doubleOrNull], which
 * distinguishes "absent" (null) from "present and zero" (a real zero, non-null); callers apply
 * their own default.
 */
internal object OfflineParse {

    /** `null` when the key is missing, JSON-null, or not a number — NOT 0.0 (optDouble's default would
     *  be). Callers that want a default apply it themselves. */
    private fun JSONObject.doubleOrNull(key: String): Double? {
        // A JSON null counts as absent, so the caller's own default applies rather than a zero.
        if (!has(key) || isNull(key)) return null
        // optDouble gives NaN for a value it cannot read as a number; NaN becomes null so no NaN
        // reaches a total.
        return optDouble(key).takeIf { !it.isNaN() }
    }

    /** `JSONArray` → objects. Null-safe, and skips non-object slots — one stray scalar in an array must
     *  not abort parsing (`optJSONObject` → null → mapNotNull drops it). */
    private fun JSONArray?.objs(): List<JSONObject> {
        val a = this ?: return emptyList()
        return (0 until a.length()).mapNotNull { a.optJSONObject(it) }
    }

    /** The string, or "" when the key is genuinely absent or JSON-null — NOT the literal "null".
     *  `optString(key)` converts `{"chamberKey": null}` to the string "null", which would then win the
     *  fallback chain — an appointment would start "belonging" to a chamber called "null". */
    private fun JSONObject.stringOrEmpty(key: String): String =
        if (!has(key) || isNull(key)) "" else optString(key, "")

    /** A local day-string (`yyyy-MM-dd`) is used AS-IS — never parsed into a Date and re-formatted.
     *  Otherwise a numeric `date` goes through [OfflineRules.dayOfUtcMidnight], and a string `date`
     *  is cut to its first 10 characters. */
    fun appt(x: JSONObject, walkIn: Boolean): OffAppt? {
        val id = x.stringOrEmpty("id")
        val day = x.stringOrEmpty("day")
        // Only a full yyyy-MM-dd `day` is used; any other form falls through to `date`.
        val localDay = day.takeIf { Regex("^\\d{4}-\\d{2}-\\d{2}$").matches(it) }
        val date = localDay ?: run {
            val raw = x.opt("date")
            // A string date keeps only its first 10 characters, so an ISO timestamp is cut to its
            // yyyy-MM-dd prefix.
            if (raw is Number) OfflineRules.dayOfUtcMidnight(raw.toLong()) else x.stringOrEmpty("date").take(10)
        }
        // A row without an id or a day is dropped rather than stored with a blank key.
        if (id.isBlank() || date.isBlank()) return null
        // `null` must stay null, not optInt's default 0; a serial of 0 or less counts as none.
        val serial = if (!x.has("serial") || x.isNull("serial")) null else x.optInt("serial").takeIf { it > 0 }
        val chamberKey = x.stringOrEmpty("chamberKey").ifBlank { x.stringOrEmpty("chamber") }
        val name = x.stringOrEmpty("name").ifBlank { x.stringOrEmpty("patientName") }
        return OffAppt(
            id = id, date = date, chamberKey = chamberKey, name = name, serial = serial,
            status = if (walkIn) "walkin" else x.stringOrEmpty("status").ifBlank { "confirmed" },
            start = x.stringOrEmpty("start"),
            // A walk-in is here, that is the point of the row.
            checkedIn = walkIn || x.stringOrEmpty("arrivedAt").isNotBlank() || x.optBoolean("checkedIn"),
            feeNo = x.stringOrEmpty("feeNo"),
            advance = x.doubleOrNull("advance")?.takeIf { it > 0 } ?: 0.0,
        )
    }

    fun chamber(x: JSONObject): OffChamber? {
        val key = x.stringOrEmpty("chamberKey").ifBlank { x.stringOrEmpty("key") }
        if (key.isBlank()) return null
        // Keep only the visit kinds actually given; a missing one is not filled with 0 unless the
        // chamber is marked `noFee`. Without either, a positive legacy `fee` string becomes the "new" fee.
        val fees = x.optJSONObject("fees")
        val feeMap = buildMap {
            // A fee given as 0 is kept as a real 0 (free visit); only an absent or non-numeric fee
            // is left out.
            for (k in InvoiceKinds.VISITS) fees?.doubleOrNull(k)?.let { put(k, it) }
        }.ifEmpty {
            if (x.optBoolean("noFee")) InvoiceKinds.VISITS.associateWith { 0.0 }
            else InvoiceMath.parse(x.stringOrEmpty("fee").filter { it.isDigit() || it in '০'..'৯' || it == '.' })
                ?.let { f -> if (f > 0) mapOf("new" to f) else emptyMap() }
                ?: emptyMap()
        }
        // A chamber with no name shows its key.
        return OffChamber(key, x.stringOrEmpty("name").ifBlank { key }, x.stringOrEmpty("nameBn"), feeMap)
    }

    fun item(x: JSONObject): OffItem? {
        // Prefer id, fall back to itemId.
        val key = x.stringOrEmpty("id").ifBlank { x.stringOrEmpty("itemId") }
        val name = x.stringOrEmpty("name").trim()
        if (key.isBlank() || name.isBlank()) return null
        // Absent `stock` / `qty` both mean "no counted figure": the line is stored with stock 0 and
        // `counted = false`. A 0-price / expired line is NOT dropped here.
        val stock = x.doubleOrNull("stock") ?: x.doubleOrNull("qty")
        // The first present figure wins, even a 0: a salePrice of 0 hides a non-zero price or mrp.
        val price = x.doubleOrNull("salePrice") ?: x.doubleOrNull("price") ?: x.doubleOrNull("mrp") ?: 0.0
        return OffItem(
            id = key,
            name = name,
            price = price,
            stock = stock ?: 0.0,
            unit = x.stringOrEmpty("unit"),
            expiry = x.stringOrEmpty("expiry").take(10),
            cost = x.doubleOrNull("cost"),
            review = x.optBoolean("review"),
            // Only a line with a stock figure that is not flagged `uncounted` is counted.
            counted = stock != null && !x.optBoolean("uncounted"),
            // The barcode this line scans as, under whichever field the API used.
            code = ProductBarcode.codeOf(x)
                ?: ProductBarcode.normalize(if (x.has("barcode") && !x.isNull("barcode")) x.optString("barcode") else null),
            perStrip = x.optInt("perStrip").takeIf { it > 0 },
            perBox = x.optInt("perBox").takeIf { it > 0 },
            // An explicit lot list is kept as the server sent it, ungrouped; lots without a positive
            // qty are skipped. No `lots` key → null.
            lots = x.optJSONArray("lots")?.objs()?.mapNotNull { o ->
                o.doubleOrNull("qty")?.takeIf { it > 0 }?.let {
                    // An absent expiry gives a lot with "" as its expiry.
                    OffLot(o.stringOrEmpty("expiry").take(10), it)
                }
            },
        )
    }

    fun lab(o: Any?): OffLabPrices? {
        // `o` may be an object or a bare array; for an array `obj` is null, so homeFee and
        // discountPct come out null.
        val obj = o as? JSONObject
        // `prices` may be `{items,homeFee,discountPct…}` or a bare array of items.
        val items = (obj?.optJSONArray("items") ?: (o as? JSONArray))?.objs()
            ?.filter { it.optBoolean("on", true) && !it.optBoolean("hidden") }
            ?: return null
        // Items only reach this point if `on` is absent or true and they are not `hidden`.
        val tests = items.mapNotNull { t ->
            val name = t.stringOrEmpty("name").trim()
            // The key falls back from id to code to the name; the raw `code` is passed separately
            // and may be "".
            val code = t.stringOrEmpty("id").ifBlank { t.stringOrEmpty("code") }.ifBlank { name }
            if (name.isBlank()) return@mapNotNull null
            // A test with no price is kept, with price 0.
            val price = t.doubleOrNull("price") ?: 0.0
            OffLabTest(code, name, price, t.stringOrEmpty("code"))
        }
        // A zero or negative homeFee or discountPct is treated as not set.
        return OffLabPrices(
            tests,
            homeFee = obj?.doubleOrNull("homeFee")?.takeIf { it > 0 },
            discountPct = obj?.doubleOrNull("discountPct")?.takeIf { it > 0 },
        )
    }

    fun snapshot(o: JSONObject): OffSnapshot {
        // No `items` array gives null, which is kept apart from an empty list.
        val items = o.optJSONArray("items")?.objs()?.mapNotNull { item(it) }
        val ids = o.optJSONArray("ids")?.let { a ->
            (0 until a.length()).map { a.optString(it) }.filter { it.isNotBlank() }.toSet()
        }
        // lab takes the raw value because `prices` may be an object or an array.
        val prices = if (o.has("prices") && !o.isNull("prices")) lab(o.opt("prices")) else null
        // The home-collection fee: the `fees` row labelled "home"; null when there is no `fees` array.
        val homeCollection = o.optJSONArray("fees")?.objs()?.let { fees ->
            fees.firstOrNull { it.stringOrEmpty("label") == "home" }?.doubleOrNull("amount") ?: 0.0
        }
        // Appointments + walk-ins, one mirror list — a live walk-in belongs on the queue board too.
        val appts = if (o.optJSONArray("appointments") == null && o.optJSONArray("walkins") == null) null else
            (o.optJSONArray("appointments").objs().mapNotNull { appt(it, false) }
                + o.optJSONArray("walkins").objs().mapNotNull { appt(it, true) })
        val chambers = o.optJSONArray("chambers")?.objs()?.mapNotNull { chamber(it) }
        // Snapshot age — a number or a numeric string; anything else is 0.
        val asOf = when (val v = o.opt("asOf")) { is Number -> v.toLong(); else -> v?.toString()?.toLongOrNull() ?: 0L }
        // Trading name/phone/address, when stated. A blank name yields no `biz` at all.
        val biz = o.optJSONObject("biz")
            ?.let { OffBiz(it.stringOrEmpty("name"), it.stringOrEmpty("phone"), it.stringOrEmpty("address")) }
            ?.takeIf { it.name.isNotBlank() }
        // Receipts echoed verbatim through InvoiceApi.parse. Unparseable ones and those without an id
        // are skipped, not fatal; a cancellation (other than a timeout) is passed on.
        val receipts = o.optJSONArray("receipts")?.objs()
            ?.mapNotNull { r ->
                try {
                    InvoiceApi.parse(r)
                } catch (e: Throwable) {
                    // TimeoutCancellationException is a CancellationException, so it is caught and
                    // costs only this one receipt. Any other cancellation is rethrown so that
                    // catching Throwable does not swallow the coroutine's cancellation.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    null
                }
            }
            ?.filter { it.id.isNotBlank() }
        // A missing nextSeq starts the sequence at 0.
        return OffSnapshot(
            asOf = asOf, nextSeq = o.optInt("nextSeq", 0), items = items, ids = ids,
            lab = prices, labHomeFee = homeCollection, appts = appts,
            chambers = chambers, biz = biz, receipts = receipts,
            // null when the source does not state the demo flag.
            demo = if (o.has("demo") && !o.isNull("demo")) o.optBoolean("demo") else null,
        )
    }
}
