/*
 * Builds and checks a counter sale whose rows are kept as text inputs, turning them into totals, a
 * request body and server calls. Rows are immutable PosLine values, so add and withPack return
 * changed copies instead of editing the list. read is the one path from text to number: empty or
 * unparsable text becomes null and a negative becomes NaN. bad rejects NaN, and every other reader
 * drops it to a default or skips the value. bill feeds priced rows to Money.bill, body reuses bill
 * and cash to size the payments, and items and sell post to the community endpoint and decode the
 * replies through parseItems and result.
 */
package com.garreto.blood.shop.sale

import com.garreto.blood.core.Money
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.str
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.invoice.InvoiceMath
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.pharmacy.PharmacyBooks
import com.garreto.blood.shop.barcode.ProductBarcode
import com.garreto.blood.shop.stock.perOf
import com.garreto.blood.work.latinDigits
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/** A counter sale: billing rows, their totals, the request body and the
 *  server calls that load the stock list (`books_items`) and record the
 *  sale (`books_sale_add`). Row inputs stay strings; they are read as
 *  numbers only when a total, a check or a request needs them. */
object CounterSale {

    /**
     * Every call goes to one path, with the action name put into the given object; org.json's put
     * changes that object, so a caller's body also gains the "action" key.
     */
    private suspend fun call(action: String, o: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", o.put("action", action))

    /** A present, non-NaN number at [k], else null. */
    private fun dbl(o: JSONObject?, k: String): Double? {
        // Both has and isNull are checked, so a missing key and an explicit JSON null both give
        // null instead of the NaN that optDouble would return.
        if (o != null && o.has(k) && !o.isNull(k)) {
            val d = o.optDouble(k)
            if (!d.isNaN()) return d
        }
        return null
    }

    /**
     * Entries that are not objects are skipped, and a null array gives an empty list.
     */
    private fun objs(a: JSONArray?): List<JSONObject> =
        if (a == null) emptyList() else (0 until a.length()).mapNotNull { a.optJSONObject(it) }

    /**
     * An empty, unparsable or negative quantity counts as 0.0, so totals and the body treat such a
     * row as zero instead of failing.
     */
    fun qtyOf(l: PosLine): Double = read(l.qty)?.takeIf { !it.isNaN() } ?: 0.0

    /** A free-entry line with no stock item behind it: qty 1, no price. */
    fun newLine(name: String): PosLine =
        PosLine(
            item = null,
            name = name.trim().take(100),
            qty = field(1.0),
            price = "",
            disc = "",
            mode = "nostock",
        )

    /** A stock line for [i]: qty 1 at the item's price. */
    fun lineOf(i: ShopItemLite, mode: String = "stock"): PosLine =
        PosLine(
            i,
            i.name,
            field(1.0),
            field(i.price),
            // The discount is only prefilled when the item has a price.
            if (i.price != null && i.disc > 0) field(i.disc) else "",
            mode,
        )

    /** Adds [l], or bumps the quantity of the line with the same key by one. */
    fun add(lines: List<PosLine>, l: PosLine): List<PosLine> {
        // Rows are matched by key, so adding the same row twice leaves one row whose qty "1"
        // becomes field(2.0), which is "2".
        val i = lines.indexOfFirst { it.key == l.key }
        if (i < 0) return lines + l
        // An unreadable quantity restarts from 0, so the bump makes it 1.
        val q = (read(lines[i].qty)?.takeIf { !it.isNaN() } ?: 0.0) + 1
        return lines.toMutableList().also { it[i] = it[i].copy(qty = field(q)) }
    }

    /** "" or unparsable → null; a negative number → NaN so checks reject it. */
    fun read(s: String): Double? =
        InvoiceMath.parse(s)?.toDouble()?.let { if (it < 0.0) Double.NaN else it }

    /** True when the bill discount or any line holds an invalid number,
     *  or a line has no positive quantity. */
    fun bad(lines: List<PosLine>, billType: String, billV: String): Boolean {
        val v = read(billV)
        // Only a percent discount has an upper limit. For example, "pct" with "120" is bad, while
        // another bill type with "120" passes, and a negative value fails for both.
        if (v != null && (v.isNaN() || billType == "pct" && v > 100.0)) return true
        return lines.any { line ->
            val q = read(line.qty)
            // Quantity is the only required input; an empty price or discount passes this check
            // and is only rejected when negative or unparsable.
            if (q == null || q.isNaN() || q <= 0.0) {
                true
            } else {
                val p = read(line.price)
                if (p != null && p.isNaN()) {
                    true
                } else {
                    val d = read(line.disc)
                    d != null && d.isNaN()
                }
            }
        }
    }

    /** The unit price after discount is below the item's cost for the chosen pack. */
    fun belowCost(l: PosLine): Boolean {
        val cost = l.item?.cost ?: return false
        // The floor scales the unit cost by the pack's piece count. For example, cost 2.5 with per
        // 10 gives 25, so a strip priced 30 with discount 6 nets 24 and is below cost.
        val floor = cost * l.per
        // With no readable price there is nothing to compare, so the row is not flagged.
        val price = read(l.price)?.takeIf { !it.isNaN() } ?: return false
        val disc = read(l.disc)?.takeIf { !it.isNaN() } ?: 0.0
        return price - disc < floor
    }

    /** One line's total; null while the price is empty or invalid. */
    fun lineTotal(l: PosLine): Double? {
        // An empty or invalid price gives null, so no total is shown instead of a misleading zero.
        val price = read(l.price)?.takeIf { !it.isNaN() } ?: return null
        return Money.bill(
            listOf(Money.LineIn(qtyOf(l), price, disc = read(l.disc)?.takeIf { !it.isNaN() } ?: 0.0)),
            null,
            null,
        ).total
    }

    fun bill(lines: List<PosLine>, billType: String, billV: String): PosBill {
        // Unpriced rows are left out entirely, so gross, discount and total cover only the rows
        // with a readable price.
        val ins = lines.mapNotNull { l ->
            val pr = read(l.price)?.takeIf { !it.isNaN() } ?: return@mapNotNull null
            Money.LineIn(qtyOf(l), pr, disc = read(l.disc)?.takeIf { !it.isNaN() } ?: 0.0)
        }
        // An invalid bill discount is passed as null, the same as having none.
        val t = Money.bill(ins, billType, read(billV)?.takeIf { !it.isNaN() })
        // Line discounts and the bill discount are reported as one amount.
        return PosBill(t.gross, Money.sum(listOf(t.lineDisc, t.disc)), t.total)
    }

    /** The sale request: lines with a positive quantity, the bill discount,
     *  and with [withPayment] the customer and payments as well. */
    fun body(
        lines: List<PosLine>,
        billType: String,
        billV: String,
        withPayment: Boolean,
        name: String = "",
        phone: String = "",
        method: String = "cash",
        given: String = "",
        ref: String = "",
        stockMode: Boolean = false,
    ): JSONObject {
        val o = JSONObject().put("source", "counter")
        // Rows whose quantity reads as zero or invalid are dropped without notice, so bad should
        // be checked before the body is sent.
        val rows = lines.filter { qtyOf(it) > 0.0 }.map { l ->
            val row = JSONObject()
                .put("name", l.item?.name ?: l.name.trim())
                .put("qty", qtyOf(l))
            if (l.item != null) row.put("itemId", l.item.id)
            if (l.item != null && l.pack.isNotEmpty()) row.put("pack", l.pack)
            // unitPrice is left out when the price cannot be read, while unitDisc is always
            // present and defaults to 0.
            read(l.price)?.takeIf { !it.isNaN() }?.let { row.put("unitPrice", it) }
            row.put("unitDisc", read(l.disc)?.takeIf { !it.isNaN() } ?: 0.0)
            // In stock mode a row with no item is always sent as "nostock", whatever its own mode
            // says.
            if (stockMode) row.put("mode", if (l.item == null) "nostock" else l.mode)
            if (l.item != null && l.expiredOk) row.put("expiredOk", true)
            row
        }
        o.put("lines", JSONArray(rows))
        // A zero or invalid bill discount is sent as JSON null, the same as none.
        val v = read(billV)?.takeIf { !it.isNaN() && it > 0.0 }
        o.put(
            "billDisc",
            if (v != null) JSONObject().put("type", billType).put("v", v) else JSONObject.NULL,
        )
        if (withPayment) {
            // The customer key is only added when customerJson returns a non-empty object.
            val customer = InvoiceApi.customerJson(name.trim().take(60), phoneOf(phone))
                .takeIf { it.length() > 0 }
            if (customer != null) o.put("customer", customer)
            // Payment is sized from the same bill the rows describe, so the amount sent matches
            // the net of the priced rows.
            val cash = cash(bill(lines, billType, billV).net, given)
            o.put(
                "payments",
                if (cash.paid > 0.0) {
                    // The amount sent is cash.send, not the raw given text, and a reference is
                    // only passed for methods other than cash.
                    InvoiceApi.paymentsJson(cash.send, method, if (method == "cash") "" else ref)
                } else {
                    // When nothing is paid, an empty payments array is still sent instead of
                    // leaving the key out.
                    JSONArray()
                },
            )
        }
        return o
    }

    /** Paid, change and due for [net] given the amount handed over. */
    fun cash(net: Double, given: String): PosCash =
        Money.change(net, read(given)?.takeIf { !it.isNaN() }).let {
            PosCash(it.paid, it.change, it.due, it.send)
        }

    /** Optional field — an empty number passes. */
    fun phoneOk(p: String): Boolean {
        val q = phoneOf(p)
        // The number is first normalised by phoneOf. For example, "017-1234 5678" becomes
        // "01712345678", which matches the optional plus sign followed by 5 to 15 digits.
        return q.isEmpty() || q.matches(Regex("^\\+?[0-9]{5,15}$"))
    }

    /** Latin digits with spaces and dashes removed. */
    fun phoneOf(p: String): String = Regex("[\\s-]").replace(latinDigits(p), "")

    /**
     * A whole number loses its decimals and any other value is cut to two places with trailing
     * zeros removed, so 3.0 becomes "3" and 2.50 becomes "2.5". The text then goes through
     * InvoiceText.digits with the isBangla() flag.
     */
    fun field(d: Double?): String =
        if (d == null) "" else InvoiceText.digits(
            if (d == Math.floor(d)) d.toLong().toString()
            else String.format(Locale.US, "%.2f", d).trimEnd('0').trimEnd('.'),
            isBangla(),
        )

    /** An item whose name equals the query, ignoring case. */
    fun exact(items: List<ShopItemLite>, q: String): Boolean {
        // The query is normalised the same way as in match, but only the item name is compared,
        // never the generic name.
        val key = latinDigits(q).trim().lowercase()
        return items.any { it.name.lowercase() == key }
    }

    /** Items whose name or generic name contains the query; name prefix
     *  hits first, at most [limit]. A blank query matches nothing. */
    fun match(
        items: List<ShopItemLite>,
        q: String,
        limit: Int = 6,
    ): List<ShopItemLite> {
        val key = latinDigits(q).trim().lowercase()
        if (key.isBlank()) return emptyList()
        // sortedBy is stable and false sorts before true, so name-prefix hits come first and each
        // group keeps its original order before the limit is applied.
        return items
            .filter {
                it.name.lowercase().contains(key) ||
                    it.generic.lowercase().contains(key)
            }
            .sortedBy { !it.name.lowercase().startsWith(key) }
            .take(limit)
    }

    /** In stock mode, a line without a stock item (or in "nostock" mode)
     *  needs a price when neither the line nor its item has one. */
    fun needsPrice(l: PosLine, stockMode: Boolean): Boolean =
        stockMode &&
            (l.mode == "nostock" || l.item == null) &&
            read(l.price) == null &&
            l.item?.price == null

    /** Prices a stock line for the chosen pack size: the item's price and
     *  discount times the pieces per pack, the discount capped at the price.
     *  A line without an item, or a pack without a known size, is left as is. */
    fun withPack(l: PosLine, pack: String): PosLine {
        val it = l.item ?: return l
        // A pack whose size perOf cannot resolve leaves the row unchanged, price and batch
        // included.
        val per = perOf(
            pack, it.unit, it.perStrip, it.perBox,
        ) ?: return l
        // The pack price is the unit price times the piece count, rounded by Money.r2; for
        // example, 2.5 × 10 gives 25.
        val p = it.price?.let { pr -> Money.r2(pr * per) }
        // The discount is capped at the pack price. For example, an item discount of 3 with per 10
        // gives 30, which is cut to 25.
        val dc = p?.let { pr ->
            if (it.disc <= 0) null
            else minOf(Money.r2(it.disc * per), pr)
        }
        // When the item has no price, the typed price and discount are kept. Otherwise a missing
        // discount clears the old one, and every pack change clears the batch.
        return l.copy(
            price = p?.let { field(it) } ?: l.price,
            disc = if (p != null) dc?.let { field(it) } ?: "" else l.disc,
            batch = null,
            pack = pack,
        )
    }

    /** The stock list the shop sells from. */
    suspend fun items(): List<ShopItemLite> = parseItems(call("books_items"))

    /** Reads the `items` array; rows without an id or a name are dropped. */
    fun parseItems(out: JSONObject): List<ShopItemLite> =
        objs(out.optJSONArray("items"))
            .map {
                // With price 12 and salePrice 10, the row shows 12 with discount 2. A salePrice
                // above the price gives discount 0, and with only a salePrice that value is shown
                // with no discount.
                val price = dbl(it, "price")
                val salePrice = dbl(it, "salePrice")
                // The list price is shown; the sale price only yields the discount.
                val displayPrice = price ?: salePrice
                // A perStrip or perBox that is zero or missing becomes null, which leaves withPack
                // unable to size that pack.
                ShopItemLite(
                    id = str(it, "id"),
                    name = str(it, "name"),
                    unit = str(it, "unit"),
                    qty = dbl(it, "qty"),
                    price = displayPrice,
                    disc = if (price == null || salePrice == null) {
                        0.0
                    } else {
                        PharmacyBooks.r2((price - salePrice).coerceAtLeast(0.0))
                    },
                    cost = dbl(it, "cost"),
                    generic = str(it, "generic"),
                    expDays = if (
                        it.has("expDays") && !it.isNull("expDays")
                    ) {
                        // expDays is null when the key is missing or explicitly null, so a real 0
                        // stays distinct from an unknown value.
                        it.optLong("expDays")
                    } else {
                        null
                    },
                    code = ProductBarcode.codeOf(it),
                    perStrip = it.optInt("perStrip").takeIf { v -> v > 0 },
                    perBox = it.optInt("perBox").takeIf { v -> v > 0 },
                    expiredQty = dbl(it, "expiredQty"),
                    okQty = dbl(it, "okQty"),
                )
            }
            .filter { it.id.isNotBlank() && it.name.isNotBlank() }

    /** The sale response: invoice, net total, and the stock-short and
     *  near-expiry warnings. */
    fun result(out: JSONObject): PosResult {
        val inv = InvoiceApi.invoiceIn(out)
        val sale = out.optJSONObject("sale")
        // net is null when the reply has no sale or no totals object.
        val net = dbl(sale?.optJSONObject("totals"), "net")
        // Stock is flagged short by either the "stock_short" warning or a non-empty stockShort
        // array.
        val stockShort = str(out, "warn") == "stock_short" ||
            (out.optJSONArray("stockShort")?.length() ?: 0) > 0
        val nearExpiry =
            (out.optJSONArray("nearExpiry")?.length() ?: 0) > 0
        return PosResult(inv, net, stockShort, nearExpiry)
    }

    /** A line without a stock item, or one asking for more pieces than
     *  the item's known stock. An unknown stock count never flags. */
    fun short(l: PosLine): Boolean =
        l.item == null || l.item.qty != null && qtyOf(l) * l.per > l.item.qty + 0.0001

    /**
     * The body is posted as given, and call adds the action key to that same object.
     */
    suspend fun sell(o: JSONObject): PosResult = result(call("books_sale_add", o))
}
