package com.garreto.blood.shop.sale

import com.garreto.blood.core.Rules
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.doctor.str
import com.garreto.blood.pharmacy.PharmacyBooks
import org.json.JSONArray
import org.json.JSONObject
import java.util.TimeZone

/**
 * The sales-book source layer: reads sale records from `books_sales` into
 * the shared row model [SaleRow].
 */
object SalesBook {

    private val DHAKA: TimeZone = TimeZone.getTimeZone("Asia/Dhaka")

    /**
     * Puts "action" into the passed object itself, replacing any existing "action" key.
     */
    private suspend fun call(action: String, obj: JSONObject = JSONObject()): Any =
        ServerApi.post("/api/community", obj.put("action", action))

    /** Tolerant read of sale records; missing line fields fall back to
     *  defaults (stock mode, zero net, one per pack). */
    fun parse(o: JSONObject): List<SaleRow> {
        fun objs(a: JSONArray?): List<JSONObject> = buildList {
            if (a == null) return@buildList
            // Non-object entries are skipped, so line indices count only object entries.
            for (i in 0 until a.length()) a.optJSONObject(i)?.let { add(it) }
        }
        // Rows whose id is blank are dropped after mapping.
        return objs(o.optJSONArray("items")).map { it ->
            val totals = it.optJSONObject("totals") ?: JSONObject()
            SaleRow(
                id = it.str("id"),
                at = it.optLong("at"),
                source = it.str("source").ifBlank { "counter" },
                lines = objs(it.optJSONArray("lines")).mapIndexed { i, l ->
                    SaleLineLite(
                        idx = i,
                        name = l.str("name"),
                        qty = l.optDouble("qty", 0.0),
                        mode = l.str("mode").ifBlank { "stock" },
                        convertedAt = if (l.isNull("convertedAt")) 0L else l.optLong("convertedAt"),
                        unitPrice = if (l.isNull("unitPrice")) null
                        else l.optDouble("unitPrice").takeUnless { it.isNaN() },
                        net = l.optDouble("net", 0.0).takeUnless { it.isNaN() } ?: 0.0,
                        pack = l.str("pack"),
                        per = l.optInt("per", 1).let { if (it < 1) 1 else it },
                    )
                },
                net = totals.optDouble("net", 0.0).takeUnless { it.isNaN() } ?: 0.0,
                profit = totals.optDouble("profit", 0.0).takeUnless { it.isNaN() } ?: 0.0,
                rxCode = it.optJSONObject("rx")?.str("code").orEmpty(),
                // customer may be an object with a name or a plain string; blank when absent.
                customer = it.opt("customer").let { c ->
                    (c as? JSONObject)?.str("name") ?: (c as? String).orEmpty()
                },
                // invoiceId, else the nested invoice's id; null when absent or blank.
                invoiceId = it.str("invoiceId").ifBlank { null }
                    ?: it.optJSONObject("invoice")?.str("id")?.ifBlank { null },
            )
        }.filter { it.id.isNotBlank() }
    }

    /** Load one period's rows + server totals. */
    suspend fun load(period: String): Pair<List<SaleRow>, Pair<Int, Double>?> {
        val r = call("books_sales", JSONObject().put("period", period))
        // A reply that is not a JSON object throws here instead of yielding an empty page; list
        // behaves the same way.
        val j = r as JSONObject
        return parse(j) to parseTotals(j)
    }

    suspend fun list(period: String): List<SaleRow> =
        parse(call("books_sales", JSONObject().put("period", period)) as JSONObject)

    fun parseTotals(o: JSONObject): Pair<Int, Double>? {
        val t = o.optJSONObject("totals") ?: return null
        // A missing "n" gives 0, and a missing or NaN net gives 0.0.
        return t.optInt("n") to (t.optDouble("net", 0.0).takeUnless { it.isNaN() } ?: 0.0)
    }

    suspend fun delete(id: String) {
        call("books_sale_delete", JSONObject().put("id", id))
    }

    /** The rows' summed net minus the totals' net; 0 when there are no
     *  totals or the page holds 300 rows or more. */
    fun earlierBack(rows: List<SaleRow>,
        settledBack: Pair<Int, Double>?): Double =
        if (settledBack != null && rows.size < 300)
            /**
             * Both the summed net and the difference go through r2, so the result carries no
             * leftover floating-point digits. For example, rows summing to 150 against a totals
             * net of 100 give 50.
             */
            PharmacyBooks.r2(
                PharmacyBooks.r2(rows.sumOf { it.net }) - settledBack.second
            )
        else 0.0

    /** True when the server reports the sale already has an invoice. */
    fun hasReceipt(e: Throwable): Boolean =
        e is ServerError && e.code == "invoice_exists"

    /** A short local-time string — time-only when [sameDay], day + time otherwise. */
    fun whenText(at: Long, sameDay: Boolean): String {
        // A zero or negative timestamp yields an empty string.
        if (at <= 0L) return ""
        if (sameDay) return Rules.formatTime(at)
        // Drops the last space-separated token of the day text; with no space, the whole text is
        // kept.
        val day = Rules.formatDayDhaka(at).substringBeforeLast(" ")
        return "$day, ${Rules.formatTime(at)}"
    }
}
