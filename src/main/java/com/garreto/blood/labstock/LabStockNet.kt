/*
 * Wraps the lab stock actions that all go to one community endpoint. Each public suspend function
 * builds a JSON body, and `call` adds the action name and posts it through `ServerApi`. The reply
 * is then turned into model objects by the internal parsers `good`, `lot`, `move`, `purchase`,
 * `payment`, `supplier`, `report`, `short`, `page` and `book`. The parsers share small
 * `JSONObject` helpers that turn missing or JSON-null fields into null, zero or a default. Parsers
 * nest: `short` reuses `good`, `good` reuses `lot`, and `book` reuses `supplier` and `payment`.
 */
package com.garreto.blood.labstock

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.str
import com.garreto.blood.work.report.ReportPeriod

import org.json.JSONArray
import org.json.JSONObject

/** Lab stock network calls. */
object LabStockNet {

    /** Posts [body] to the community endpoint with the given action. */
    private suspend fun call(action: String, body: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", body.put("action", action))

    /**
     * Missing, JSON-null or unreadable numbers become 0.0 through `dn`, so totals and quantities
     * are never null.
     */
    private fun JSONObject.dbl(k: String): Double = dn(k) ?: 0.0

    /** The number at [k], or null when missing or not a number. */
    private fun JSONObject.dn(k: String): Double? {
        // `isNull` is true for both an absent key and JSON null. Any other value `optDouble`
        // cannot read gives NaN, which is also turned into null.
        if (isNull(k)) return null
        return optDouble(k).takeIf { !it.isNaN() }
    }

    /** The positive long at [k], or null. */
    private fun JSONObject.ln(k: String): Long? {
        // `optLong` gives 0 for unreadable values, so those, along with zero and negatives, all
        // come back as null. For example, `lastAt` of 0 becomes null.
        if (isNull(k)) return null
        return optLong(k).takeIf { it > 0L }
    }

    /**
     * A null array gives an empty list. Entries that are not objects are dropped, so `[{...}, 5]`
     * yields one element.
     */
    private fun objs(arr: JSONArray?): List<JSONObject> {
        if (arr == null) return emptyList()
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
    }

    /** The non-empty string at [k], or null. */
    private fun JSONObject.strOrNull(k: String): String? {
        // An empty string is also collapsed to null, so callers see "" and a missing key the same
        // way.
        if (isNull(k)) return null
        return optString(k).takeIf { it.isNotEmpty() }
    }

    /**
     * Unlisted suppliers have their id blanked through `copy`, whatever the reply held. `payments`
     * stays null when the key is absent, but becomes a list (possibly empty) when the key is
     * present.
     */
    internal fun book(o: JSONObject) = SupplierBook(
        objs(o.optJSONArray("items")).map { supplier(it) },
        objs(o.optJSONArray("unlisted")).map { supplier(it).copy(id = "") },
        if (o.has("payments")) objs(o.optJSONArray("payments")).map { payment(it) } else null,
    )

    /** Count an existing lot at `qty`. Returns whether a move was posted and the updated item. */
    suspend fun countLot(lotId: String, qty: Double, note: String): Pair<Boolean, StockGood> {
        // The first value of the pair is true only when the reply holds a non-null "move". A
        // missing "item" is parsed from an empty object, giving a `StockGood` with empty id and
        // name.
        val o = call("lab_stock_count", JSONObject()
            .put("lotId", lotId).put("qty", qty).put("note", note.trim()))
        return (!o.isNull("move")) to good(o.optJSONObject("item") ?: JSONObject())
    }
    /** Count an item that has no lot at `qty`, optionally with expiry and unit cost. Returns
     *  whether a move was posted and the updated item. */
    suspend fun countNew(itemId: String, qty: Double, expiry: String?, unitCost: Double?, note: String): Pair<Boolean, StockGood> {
        // Uses the same action as `countLot` but sends `itemId` instead of `lotId`. A blank expiry
        // and a null `unitCost` are left out of the body.
        val body = JSONObject()
            .put("itemId", itemId).put("qty", qty).put("note", note.trim())
        if (!expiry.isNullOrBlank()) body.put("expiry", expiry)
        unitCost?.let { body.put("unitCost", it) }
        val o = call("lab_stock_count", body)
        return (!o.isNull("move")) to good(o.optJSONObject("item") ?: JSONObject())
    }
    /**
     * Defaults when fields are absent: kind "other", unit "piece", active true, low false, have
     * and expired 0.0. `lowAt` and `value` stay null, so "no threshold" differs from a threshold
     * of 0.
     */
    internal fun good(o: JSONObject) = StockGood(
        id = o.str("id"),
        name = o.str("name"),
        kind = o.str("kind").ifEmpty { "other" },
        unit = o.str("unit").ifEmpty { "piece" },
        lowAt = o.dn("lowAt"),
        note = o.str("note"),
        active = o.optBoolean("active", true),
        have = o.dbl("have"),
        expired = o.dbl("expired"),
        low = o.optBoolean("low"),
        value = o.dn("value"),
        lots = objs(o.optJSONArray("lots")).map { lot(it) },
    )

    /**
     * The reply is discarded.
     */
    suspend fun itemDelete(id: String) {
        call("lab_stock_item_delete", JSONObject().put("id", id))
    }

    suspend fun itemSave(
        id: String?,
        name: String,
        kind: String,
        unit: String,
        lowAt: Double?,
        note: String,
    ): StockGood {
        // Name and note are trimmed; kind and unit are sent as given. A null or blank id leaves
        // the "id" key out entirely, and a null `lowAt` omits "lowAt".
        val body = JSONObject().put("name", name.trim()).put("kind", kind).put("unit", unit)
            .put("note", note.trim())
        lowAt?.let { body.put("lowAt", it) }
        if (!id.isNullOrBlank()) body.put("id", id)
        val o = call("lab_stock_item_save", body)
        return good(o.optJSONObject("item") ?: JSONObject())
    }

    suspend fun items(all: Boolean = false): List<StockGood> {
        // "all" is sent only when true, so the default request carries just the action.
        val body = JSONObject()
        if (all) body.put("all", true)
        val o = call("lab_stock_items", body)
        return objs(o.optJSONArray("items")).map { good(it) }
    }

    internal fun lot(o: JSONObject): StockLot {
        return StockLot(
            id = o.str("id"),
            expiry = o.strOrNull("expiry"),
            qty = o.dbl("qty"),
            firstQty = o.dbl("firstQty"),
            unitCost = o.dn("unitCost"),
            purchaseId = o.strOrNull("purchaseId"),
            expired = o.optBoolean("expired"),
            soon = o.optBoolean("soon"),
        )
    }

    /**
     * A missing "at" reads as 0, `cost` stays null when absent, and an empty "by" becomes null.
     */
    internal fun move(o: JSONObject): StockMove {
        return StockMove(
            id = o.str("id"), at = o.optLong("at"), day = o.str("day"), kind = o.str("kind"),
            itemId = o.str("itemId"), name = o.str("name"), qty = o.dbl("qty"),
            cost = o.dn("cost"), note = o.str("note"), by = o.strOrNull("by"),
        )
    }

    suspend fun moveDelete(id: String) {
        call("lab_stock_move_delete", JSONObject().put("id", id))
    }

    /**
     * Each filter is sent only when non-null, so an empty `itemId` or kind string is still posted
     * as given.
     */
    suspend fun moves(offset: Int, itemId: String? = null, kind: String? = null): StockPage<StockMove> {
        val body = JSONObject().put("offset", offset)
        if (itemId != null) body.put("itemId", itemId)
        if (kind != null) body.put("kind", kind)
        val o = call("lab_stock_moves", body)
        return page(o, ::move)
    }

    /**
     * `next` is null when the key is missing or JSON null, otherwise read with `optInt`. For
     * example, `{"items":[a,b],"next":50}` gives two items and next 50.
     */
    internal fun <T> page(o: JSONObject, f: (JSONObject) -> T) = StockPage(
        objs(o.optJSONArray("items")).map(f),
        if (o.isNull("next")) null else o.optInt("next"),
    )

    /**
     * An empty or missing method reads as "cash".
     */
    internal fun payment(o: JSONObject): SupplierPay {
        return SupplierPay(
            id = o.str("id"), supplier = o.str("supplier"),
            purchaseId = o.strOrNull("purchaseId"), at = o.optLong("at"),
            amount = o.dbl("amount"), method = o.str("method").ifEmpty { "cash" },
            note = o.str("note"), by = o.strOrNull("by"),
        )
    }

    /**
     * `BuyLine` is filled by position: `itemId`, name, qty, `unitCost`, expiry, cost, `lotId`.
     * `undoable` is false when absent.
     */
    internal fun purchase(o: JSONObject) = StockPurchase(
        id = o.str("id"), at = o.optLong("at"), day = o.str("day"),
        supplier = o.str("supplier"), note = o.str("note"),
        total = o.dbl("total"), paidAtPurchase = o.dbl("paidAtPurchase"),
        paid = o.dbl("paid"), due = o.dbl("due"), by = o.strOrNull("by"),
        lines = objs(o.optJSONArray("lines")).map {
            BuyLine(it.str("itemId"), it.str("name"), it.dbl("qty"), it.dn("unitCost"),
                it.strOrNull("expiry"), it.dn("cost"), it.str("lotId"))
        },
        undoable = o.optBoolean("undoable"),
    )
    /** Book a purchase and its stock-in. Each line: {itemId, qty, unitCost?, expiry?}. */
    suspend fun purchaseAdd(
        supplier: String,
        note: String,
        paid: Double?,
        lines: List<BuyLineIn>,
    ): StockPurchase {
        // Each line is one object. A null `unitCost` or blank expiry is omitted per line, so
        // different lines can carry different keys.
        val arr = JSONArray()
        for (x in lines) {
            arr.put(JSONObject().put("itemId", x.itemId).put("qty", x.qty).apply {
                x.unitCost?.let { put("unitCost", it) }
                if (!x.expiry.isNullOrBlank()) put("expiry", x.expiry)
            })
        }
        val body = JSONObject().put("supplier", supplier.trim()).put("note", note.trim()).put("lines", arr)
        // A null `paid` omits the key instead of sending 0.
        paid?.let { body.put("paid", it) }
        val o = call("lab_stock_purchase_add", body)
        return purchase(o.optJSONObject("purchase") ?: JSONObject())
    }

    suspend fun purchaseDelete(id: String) {
        call("lab_stock_purchase_delete", JSONObject().put("id", id))
    }

    suspend fun purchases(offset: Int, supplier: String? = null): StockPage<StockPurchase> {
        val body = JSONObject().put("offset", offset)
        if (!supplier.isNullOrBlank()) body.put("supplier", supplier)
        val o = call("lab_stock_purchases", body)
        return page(o, ::purchase)
    }

    suspend fun report(period: ReportPeriod, shopId: String?): StockReport {
        val body = JSONObject()
        // The body goes through `period.put`, and its return value is what gets posted. `shopId`
        // is added only when non-null.
        if (shopId != null) body.put("shopId", shopId)
        val o = call("lab_stock_report", period.put(body))
        return report(o)
    }

    /**
     * Top-level totals default to 0.0. Each `StockReportItem` is filled by position: `itemId`,
     * name, used, `usedCost`, `writtenOff`, `writeOffCost`.
     */
    internal fun report(o: JSONObject): StockReport {
        return StockReport(
            bought = o.dbl("bought"), used = o.dbl("used"), writtenOff = o.dbl("writtenOff"),
            items = objs(o.optJSONArray("items")).map {
                StockReportItem(
                    it.str("itemId"), it.str("name"), it.dbl("used"),
                    it.dbl("usedCost"), it.dbl("writtenOff"), it.dbl("writeOffCost"))
            },
        )
    }

    /**
     * Posts only the action, using the empty default body of `call`.
     */
    suspend fun short(): StockShort =
        short(call("lab_stock_short"))

    /**
     * Short items reuse `good`. Expiring entries keep a null expiry when it is missing or empty,
     * and expired defaults to false.
     */
    internal fun short(o: JSONObject): StockShort =
        StockShort(
            items = objs(o.optJSONArray("items")).map { good(it) },
            expiring = objs(o.optJSONArray("expiring")).map {
                ExpiringLot(it.str("itemId"), it.str("name"), it.str("lotId"),
                    it.strOrNull("expiry"), it.dbl("qty"), it.optBoolean("expired"))
            },
        )

    /**
     * `lastAt` goes through `ln`, so 0 or an absent value becomes null. Counts and money default
     * to 0.
     */
    internal fun supplier(o: JSONObject) = LabSupplier(
        id = o.str("id"), name = o.str("name"), phone = o.str("phone"),
        address = o.str("address"), note = o.str("note"),
        purchases = o.optInt("purchases"), bought = o.dbl("bought"), paid = o.dbl("paid"),
        due = o.dbl("due"), advance = o.dbl("advance"), lastAt = o.ln("lastAt"),
    )

    suspend fun supplierDelete(id: String) {
        call("lab_stock_supplier_delete", JSONObject().put("id", id))
    }

    /** Record a payment: against a purchase when purchaseId is given, else against the
     *  supplier's account. */
    suspend fun supplierPay(
        supplierId: String?,
        purchaseId: String?,
        amount: Double,
        method: String,
        note: String,
    ) {
        // A non-blank `purchaseId` wins and no `supplierId` is sent. Otherwise `supplierId` is
        // sent, with null turned into "".
        val body = JSONObject().put("amount", amount).put("method", method).put("note", note.trim())
        if (!purchaseId.isNullOrBlank()) body.put("purchaseId", purchaseId)
        else body.put("supplierId", supplierId ?: "")
        call("lab_stock_supplier_pay", body)
    }

    suspend fun supplierPayDelete(id: String) {
        call("lab_stock_supplier_pay_delete", JSONObject().put("id", id))
    }

    suspend fun supplierSave(supplier: LabSupplier): LabSupplier {
        // Only the editable text fields, trimmed, and a non-blank id are sent. The counts and
        // totals in `supplier` are ignored, and the returned value is parsed fresh from the reply.
        val body = JSONObject().put("name", supplier.name.trim())
            .put("phone", supplier.phone.trim()).put("address", supplier.address.trim())
            .put("note", supplier.note.trim())
        if (supplier.id.isNotBlank()) body.put("id", supplier.id)
        val o = call("lab_stock_supplier_save", body)
        return supplier(o.optJSONObject("supplier") ?: JSONObject())
    }

    /** The names purchases can be booked under: listed suppliers first, then unlisted ones. */
    suspend fun supplierNames(): List<String> = suppliers().let { b -> (b.items + b.unlisted).map { it.name } }

    /**
     * A non-blank id is sent as a filter. `supplierNames` calls this without one.
     */
    suspend fun suppliers(id: String? = null): SupplierBook {
        val body = JSONObject()
        if (!id.isNullOrBlank()) body.put("id", id)
        return book(call("lab_stock_suppliers", body))
    }

    /** Take stock out of an item, optionally from one lot. Returns the updated item. */
    suspend fun use(itemId: String, qty: Double, kind: String, lotId: String?, note: String): StockGood {
        // `qty` and `kind` are passed through unchanged. A blank `lotId` is omitted, so no lot is
        // named in the request.
        val body = JSONObject().put("itemId", itemId)
            .put("qty", qty).put("kind", kind).put("note", note.trim())
        if (!lotId.isNullOrBlank()) body.put("lotId", lotId)
        val o = call("lab_stock_use", body)
        return good(o.optJSONObject("item") ?: JSONObject())
    }

}
