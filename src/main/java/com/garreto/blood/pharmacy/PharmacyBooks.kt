package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import com.garreto.blood.core.Money
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.str
import com.garreto.blood.invoice.Invoice
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.shop.sale.CounterSale
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor

/*
 * The pharmacist's books: server calls for the prescription sale
 * (preview · record) and today's summary, plus the wording and number
 * formatting used to show them.
 */
object PharmacyBooks {

    /** Refresh counter watched by the books screens. */
    val refresh: MutableIntState = mutableIntStateOf(0)

    /**
     * Every call posts to the one endpoint; put replaces any "action" key already in the body, so
     * the argument always wins.
     */
    private suspend fun call(action: String, body: JSONObject = JSONObject()): Any =
        ServerApi.post("/api/community", body.put("action", action))

    /** Whole numbers without decimals; otherwise up to 2 decimals without trailing zeros. */
    fun qty(v: Double): String =
        num(
            if (v == floor(v)) v.toLong().toString()
            else String.format(Locale.US, "%.2f", v).trimEnd('0').trimEnd('.')
        )

    /** Rounds to 2 decimals via Money. */
    fun r2(v: Double): Double = Money.r2(v)

    /**
     * The Rx submit body: every line with its item, any price the
     * pharmacist set, its mode when modes are given, and the expired override.
     */
    fun rxBody(
        p: RxSalePreview,
        modes: Map<Int, String>?,
        prices: Map<Int, Double> = emptyMap(),
        expiredOk: Set<Int> = emptySet()
    ): JSONObject = JSONObject().put("source", "rx")
        .put("rx", JSONObject().put("code", p.code).put("at", p.at))
        .put("lines", JSONArray(p.lines.map { l ->
            JSONObject().put("i", l.i)
                .apply {
                    // Lines without an item send no itemId, and the mode and expired rules below
                    // key off that.
                    if (l.itemId != null) put("itemId", l.itemId)
                    // a price travels only when the pharmacist set one
                    prices[l.i]?.let { put("unitPrice", it) }
                    // a line without an item is always "nostock"; otherwise the
                    // chosen mode, or "stock" when none was chosen
                    modes?.let { put("mode", if (l.itemId == null) "nostock" else it[l.i] ?: "stock") }
                    // serving from expired stock only applies to stock lines
                    if (l.itemId != null && l.i in expiredOk) put("expiredOk", true)
                }
        }))

    /** True when a line still needs a valid typed sale price before it can record. */
    fun rxNeedsPrice(l: RxSaleLine, stockMode: String?, typed: String?): Boolean =
        // A line with no stock item, or one served as "nostock", needs a price
        // unless the server gave one or a valid one was typed.
        ((l.itemId == null || stockMode == "nostock") && l.unitPrice == null && CounterSale.read(typed.orEmpty()).let { it == null || it.isNaN() })

    /** Fetches the server's preview of a prescription sale. */
    suspend fun rxPreview(code: String, at: Long): RxSalePreview {
        // The reply must be a JSON object; any other reply fails the cast and throws.
        val d = call("books_rx_preview", JSONObject().put("code", code).put("at", at)) as JSONObject
        // A missing "lines" array gives no lines, and entries that are not objects are dropped.
        val lines = (d.optJSONArray("lines") ?: JSONArray()).let { arr ->
            (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
        }.map { o -> RxSaleLine(
            i = o.optInt("i"), name = str(o, "itemName").ifBlank { str(o, "name") },
            qty   = o.optDouble("qty", 0.0), itemId = str(o, "itemId").ifBlank { null },
            unitPrice = if (o.isNull("unitPrice")) null else o.optDouble("unitPrice").takeIf { !it.isNaN() },
            unitDisc  = o.optDouble("unitDisc", 0.0).takeIf { !it.isNaN() } ?: 0.0,
            stockQty  = if (o.has("stockQty") && !o.isNull("stockQty")) o.optDouble("stockQty").takeIf { !it.isNaN() } else null,
            mode = str(o, "mode"),
            // unit and pack sizes; a non-positive size means unknown
            unit = str(o, "unit"),
            perStrip = o.optInt("perStrip").takeIf { it > 0 },
            perBox = o.optInt("perBox").takeIf { it > 0 },
            expired = o.optBoolean("expired"),
            expiredQty = o.optDouble("expiredQty", 0.0).takeIf { !it.isNaN() } ?: 0.0
        ) }
        // A blank code or source, or a missing time, falls back to the requested code, "rx" and
        // the requested time.
        return RxSalePreview(
            code = str(d, "code").ifBlank { code },
            at = d.optLong("at", at),
            source = str(d, "source").ifBlank { "rx" },
            recorded = d.optBoolean("recorded"),
            lines = lines
        )
    }

    /** Records the sale from a preview and returns the stored invoice. */
    suspend fun rxRecord(
        p: RxSalePreview,
        modes: Map<Int, String>? = null,
        price: Map<Int, Double> = emptyMap(),
        expOk: Set<Int> = emptySet()
    ): Invoice? {
        // With modes null, no line carries a "mode" key.
        val d = call("books_sale_add", rxBody(p, modes, price, expOk)) as JSONObject
        return InvoiceApi.invoiceIn(d)
    }

    /** Where a sale or order came from, for display. */
    fun sourceText(s: String): String = when (s) {
        "online" -> tr("Online", "অনলাইন")
        "rx" -> tr("Prescription", "প্রেসক্রিপশন")
        else -> tr("Counter", "কাউন্টার")
    }

    /**
     * Example: -1234.5 becomes "−৳1,234.5" and 2000.0 becomes "৳2,000", each before num. The sign
     * is added once to the absolute value, so -0.0 shows with no sign.
     */
    fun taka(v: Double): String {
        val a = abs(v)
        val s = if (a == floor(a))
            String.format(Locale.US, "%,d", a.toLong())
        else String.format(Locale.US, "%,.2f", a).trimEnd('0').trimEnd('.')
        // The minus is U+2212, not a hyphen, and sits ahead of the taka sign.
        return (if (v < 0) "−" else "") + "৳" + num(s)
    }

    suspend fun today(): BooksToday {
        // Missing counts read as 0 and a missing "priced" as false.
        val d = call("books_today") as JSONObject
        return BooksToday(
            sales = d.optInt("sales"), net = d.optDouble("net", 0.0),
            profit = d.optDouble("profit", 0.0), low = d.optInt("low"),
            expiring = d.optInt("expiring"), priced = d.optBoolean("priced")
        )
    }
}
