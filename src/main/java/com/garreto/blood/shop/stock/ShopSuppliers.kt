package com.garreto.blood.shop.stock

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.str
import org.json.JSONArray
import org.json.JSONObject

/**
 * Supplier ledger and per-supplier accounts, backed by `/api/community`'s `books_supplier_*` and
 * `books_purchase_return*` actions.
 */
object ShopSuppliers {

  /** Payment methods a supplier payment can be recorded with. */
  val METHODS = listOf("cash", "bkash", "nagad", "bank", "other")

  /**
   * A response that is not a JSON object fails the cast and throws.
   */
  suspend fun book(): SupplierBook = parseBook(call("books_suppliers") as JSONObject)

  /** The registered suppliers — [book]'s `items` only. */
  suspend fun list(): List<Supplier> = book().items

  suspend fun save(supplier: Supplier): Supplier {
    val body = JSONObject()
      .put("name", supplier.name.trim())
      .put("phone", supplier.phone.trim())
      .put("address", supplier.address.trim())
      .put("note", supplier.note.trim())
    if (supplier.id.isNotBlank()) body.put("id", supplier.id)
    val row = call("books_supplier_save", body) as JSONObject
    // A reply without `supplier` parses as an empty object, giving a supplier with blank fields
    // rather than null.
    return parse(row.optJSONObject("supplier") ?: JSONObject())
  }

  suspend fun delete(id: String) {
    call("books_supplier_delete", JSONObject().put("id", id))
  }

  suspend fun account(supplier: Supplier): SupplierAccount {
    val body = JSONObject()
    // A saved supplier is addressed by id, and one without an id by its name.
    if (supplier.id.isNotBlank()) body.put("supplierId", supplier.id) else body.put("supplier", supplier.name)
    return parseAccount(call("books_supplier_account", body) as JSONObject)
  }

  /**
   * Record money paid towards a supplier. [at] is only sent when not null; [opKey] is sent as the
   * request's `opKey`.
   */
  suspend fun pay(
    supplier: Supplier,
    amount: Double,
    method: String,
    note: String,
    at: String?,
    opKey: String,
  ) {
    call("books_supplier_pay", payBody(supplier, amount, method, note, at, opKey))
  }

  /**
   * The JSON body [pay] sends: the supplier key from [who], `amount`, `method`, `opKey`, the
   * trimmed note (at most 200 characters) when not blank, and `at` when given.
   */
  fun payBody(
    supplier: Supplier,
    amount: Double,
    method: String,
    note: String,
    at: String?,
    opKey: String,
  ): JSONObject = who(supplier)
    .put("amount", amount)
    .put("method", method)
    .put("opKey", opKey)
    .apply {
      // The note is trimmed before the 200-character cut, so leading spaces do not use up the
      // limit.
      if (note.isNotBlank()) put("note", note.trim().take(200))
      if (at != null) put("at", at)
    }

  /** Delete one supplier payment. */
  suspend fun payDelete(id: String) {
    call("books_supplier_pay_delete", JSONObject().put("id", id))
  }

  /** One line a return sends. */
  data class ReturnIn(val idx: Int, val qty: Double, val pack: String)

  /** Record a purchase return and parse the `return` row the server answers with. */
  suspend fun returnAdd(
    purchaseId: String,
    lines: List<ReturnIn>,
    amount: Double?,
    note: String,
    opKey: String,
  ): PurchaseReturn {
    val row = call(
      "books_purchase_return",
      returnBody(purchaseId, lines, amount, note, opKey),
    ) as JSONObject
    /**
     * A reply without `return` parses as an empty object, giving a return with blank fields rather
     * than null.
     */
    return parseReturn(row.optJSONObject("return") ?: JSONObject())
  }

  /**
   * The JSON body [returnAdd] sends. Each line is `{idx, qty, pack}`, with `pack` only when not
   * blank; `amount` only when given and the trimmed note (at most 200 characters) only when not blank.
   */
  fun returnBody(
    purchaseId: String,
    lines: List<ReturnIn>,
    amount: Double?,
    note: String,
    opKey: String,
  ): JSONObject {
    val body = JSONObject()
      .put("purchaseId", purchaseId)
      .put("opKey", opKey)
      .put("lines", JSONArray(lines.map {
        JSONObject().put("idx", it.idx).put("qty", it.qty)
          .apply { if (it.pack.isNotBlank()) put("pack", it.pack) }
      }))
    // Only null is left out; an amount of zero is still sent.
    if (amount != null) body.put("amount", amount)
    if (note.isNotBlank()) body.put("note", note.trim().take(200))
    return body
  }

  /** Delete one purchase return. */
  suspend fun returnDelete(id: String) {
    call("books_purchase_return_delete", JSONObject().put("id", id))
  }

  // ---------------------------------------------------------------------------------------------
  // Pure helpers
  // ---------------------------------------------------------------------------------------------

  /**
   * The unit and size a return line should prefill: the line's pack and whole pack count when the
   * returnable quantity divides evenly by `per`, otherwise loose units.
   *
   * @return the prefilled `(unit, size)`
   */
  fun returnUnit(l: ShopPurchaseLine): Pair<String, Double> {
    // A missing returnable quantity prefills as zero loose units.
    val toPcs = l.returnable ?: 0.0
    // A zero or negative pack size counts as 1, so the division below never divides by zero or
    // flips sign.
    val per = l.per.coerceAtLeast(1)
    // Single-unit packs have no pack to return by, so the quantity goes back as loose units with
    // an empty pack.
    if (per <= 1) return "" to toPcs
    val strips = toPcs / per
    // The 1e-6 tolerance absorbs floating error. Returnable 20 with per 10 gives 2.0 packs; 25
    // with per 10 gives 2.5, so it stays at 25 loose units.
    val whole = kotlin.math.abs(strips - Math.round(strips)) < 1e-6
    return if (whole) l.pack to Math.round(strips).toDouble() else "" to toPcs
  }

  /** Restock worklist: declared-low or out-of-stock items, sorted by quantity, then by name. */
  fun short(items: List<StockItem>): List<StockItem> =
    items.filter { it.low || (it.qty != null && it.qty <= 0.0) }
      .sortedWith(compareBy({ it.qty ?: 0.0 }, { it.name.lowercase() }))

  // ---------------------------------------------------------------------------------------------
  // Parsing
  // ---------------------------------------------------------------------------------------------

  fun parse(o: JSONObject): Supplier = Supplier(
    id = o.str("id"),
    name = o.str("name"),
    phone = o.str("phone"),
    address = o.str("address"),
    note = o.str("note"),
    purchases = o.optInt("purchases"),
    bought = o.optDouble("bought", 0.0).takeUnless { it.isNaN() } ?: 0.0,
    lastAt = if (o.has("lastAt") && !o.isNull("lastAt")) o.optLong("lastAt") else null,
    money = money(o),
  )

  /**
   * Unlisted rows with a blank name are dropped.
   */
  fun parseBook(o: JSONObject): SupplierBook = SupplierBook(
    items = objs(o.optJSONArray("items")).map { parse(it) },
    unlisted = objs(o.optJSONArray("unlisted")).map { u ->
      // Unlisted suppliers have no id; only the name, the bought total and the money block are read.
      Supplier(
        id = "",
        name = u.str("name"),
        bought = u.num("bought"),
        money = money(u),
      )
    }.filter { it.name.isNotBlank() },
  )

  /**
   * A missing `account` gives an all-zero block, never null, unlike money(). Rows with a blank id
   * are dropped.
   */
  fun parseAccount(o: JSONObject): SupplierAccount = SupplierAccount(
    name = o.str("supplier"),
    money = o.optJSONObject("account")?.let { money(it) }
      ?: SupplierMoney(bought = 0.0, paid = 0.0, returned = 0.0, due = 0.0, advance = 0.0, balance = 0.0),
    purchases = objs(o.optJSONArray("purchases")).map { ShopStock.parsePurchase(it) }.filter { it.id.isNotBlank() },
    payments = objs(o.optJSONArray("payments")).map { parsePayment(it) }.filter { it.id.isNotBlank() },
    returns = objs(o.optJSONArray("returns")).map { parseReturn(it) }.filter { it.id.isNotBlank() },
  )

  fun parsePayment(o: JSONObject): SupplierPayment = SupplierPayment(
    id = o.str("id"),
    supplier = o.str("supplier"),
    purchaseId = o.str("purchaseId"),
    at = o.optLong("at"),
    day = o.str("day"),
    amount = o.num("amount"),
    method = o.str("method"),
    note = o.str("note"),
    byName = o.str("byName"),
  )

  /**
   * Each line's `per` is kept at 1 or more, the same rule returnUnit applies.
   */
  fun parseReturn(o: JSONObject): PurchaseReturn = PurchaseReturn(
    id = o.str("id"),
    purchaseId = o.str("purchaseId"),
    supplier = o.str("supplier"),
    at = o.optLong("at"),
    day = o.str("day"),
    amount = o.num("amount"),
    note = o.str("note"),
    byName = o.str("byName"),
    returnLoss = o.numOrNull("returnLoss"),
    lines = objs(o.optJSONArray("lines")).map { l ->
      ReturnLine(
        idx = l.optInt("lineIdx"),
        refId = l.str("itemId"),
        name = l.str("name"),
        qty = l.num("qty"),
        pack = l.str("pack"),
        per = l.optInt("per", 1).coerceAtLeast(1),
        base = l.num("base"),
        cost = l.numOrNull("cost"),
      )
    },
  )

  /** The supplier money block, or null when the row carries no `due`. */
  fun money(o: JSONObject): SupplierMoney? {
    // The whole money block hinges on `due`: without it the row has no money at all, even if
    // `paid` or `bought` are present.
    if (!o.has("due") || o.isNull("due")) return null
    return SupplierMoney(
      bought = o.num("bought"),
      paid = o.num("paid"),
      returned = o.num("returned"),
      due = o.num("due"),
      advance = o.num("advance"),
      balance = o.num("balance"),
    )
  }

  /** The key a supplier is addressed by — `supplierId` when the id is set, else the `supplier` name. */
  private fun who(supplier: Supplier): JSONObject =
    if (supplier.id.isNotBlank()) JSONObject().put("supplierId", supplier.id)
    else JSONObject().put("supplier", supplier.name)

  /**
   * A null array gives an empty list, and elements that are not objects are skipped.
   */
  private fun objs(a: JSONArray?): List<JSONObject> =
    (0 until (a?.length() ?: 0)).mapNotNull { a?.optJSONObject(it) }

  /**
   * The action is written into the caller's body, overwriting any `action` key it already had.
   */
  private suspend fun call(action: String, body: JSONObject = JSONObject()): Any =
    ServerApi.post("/api/community", body.put("action", action))

  /**
   * Missing, JSON null, non-numeric and NaN values all read as 0.0, so totals never carry NaN.
   */
  private fun JSONObject.num(key: String): Double =
    if (has(key) && !isNull(key)) optDouble(key, 0.0).takeUnless { it.isNaN() } ?: 0.0 else 0.0

  /**
   * Unlike num, a missing, null or non-numeric value stays null, so "not given" is kept apart from
   * zero.
   */
  private fun JSONObject.numOrNull(key: String): Double? =
    if (has(key) && !isNull(key)) optDouble(key).takeUnless { it.isNaN() } else null
}
