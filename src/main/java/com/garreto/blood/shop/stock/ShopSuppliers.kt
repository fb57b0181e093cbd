/*
 * Wraps the supplier ledger's server actions and the screens that show and change it. Every
 * request is one POST to `/api/community` whose body carries an `action` name, and each JSON reply
 * is parsed leniently into suppliers, accounts, payments and returns, with missing numbers read as
 * zero. `SuppliersContent` loads the supplier book and re-fetches it each time its `reload`
 * counter goes up. Opening a card shows that supplier's account, and the add, edit, delete and
 * payment dialogs bump a `reload` counter once they succeed, so the list or account is fetched
 * again. `LowStockContent` runs separately: it filters the stock items through `short` and then
 * loads the lots that expire soon.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.DatePickerPopup
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.pharmacy.PharmacyBooks
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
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
   * Casts the reply to an object, so a reply of any other shape throws `ClassCastException`;
   * `SuppliersContent` catches that along with network errors and shows it as text.
   */
  suspend fun book(): SupplierBook = parseBook(call("books_suppliers") as JSONObject)

  /** The registered suppliers — [book]'s `items` only. */
  suspend fun list(): List<Supplier> = book().items

  /**
   * All four text fields are trimmed before sending. A blank id leaves `id` out of the body, while
   * a set id sends it along with the new values.
   */
  suspend fun save(supplier: Supplier): Supplier {
    val body = JSONObject()
      .put("name", supplier.name.trim())
      .put("phone", supplier.phone.trim())
      .put("address", supplier.address.trim())
      .put("note", supplier.note.trim())
    if (supplier.id.isNotBlank()) body.put("id", supplier.id)
    val row = call("books_supplier_save", body) as JSONObject
    // When the reply has no `supplier` object, `parse` runs on an empty object and gives back a
    // supplier built from defaults.
    return parse(row.optJSONObject("supplier") ?: JSONObject())
  }

  suspend fun delete(id: String) {
    call("books_supplier_delete", JSONObject().put("id", id))
  }

  /**
   * Addresses the supplier the same way `who` does: by `supplierId` when the id is set, otherwise
   * by name. Unlisted suppliers have no id, so they are looked up by name.
   */
  suspend fun account(supplier: Supplier): SupplierAccount {
    val body = JSONObject()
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
    // The reply is ignored, and any failure from `call` reaches the caller unchanged.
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
      // The blank check is made on the untrimmed note, so a note of only spaces is left out. For
      // example, "  paid late  " is sent as "paid late", and a note of 250 characters is cut to
      // its first 200.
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
    /**
     * The whole body, including the lines, is built by `returnBody`, so that function and this
     * request always match.
     */
    val row = call(
      "books_purchase_return",
      returnBody(purchaseId, lines, amount, note, opKey),
    ) as JSONObject
    /**
     * With no `return` object in the reply, `parseReturn` runs on an empty object, which yields
     * blank fields and zero amounts.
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
        // `idx` is sent as given; the lines are not checked here against the purchase they refer
        // to.
        JSONObject().put("idx", it.idx).put("qty", it.qty)
          .apply { if (it.pack.isNotBlank()) put("pack", it.pack) }
      }))
    // A null amount leaves the key out of the body, which is different from sending 0.0.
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
    // A null `returnable` counts as 0, and `per` is raised to at least 1, so a value of 0 or below
    // cannot divide by zero.
    val toPcs = l.returnable ?: 0.0
    val per = l.per.coerceAtLeast(1)
    // After the coercion, `per <= 1` can only mean exactly 1, and then there is no pack to count
    // in, so loose units are used.
    if (per <= 1) return "" to toPcs
    val strips = toPcs / per
    // The 1e-6 tolerance absorbs floating-point error. For example, returnable 30 with per 10
    // gives 3.0 and returns `(pack, 3.0)`, while 25 with per 10 gives 2.5 and returns `("",
    // 25.0)`.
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
   * Unlisted rows get a blank id, so the card offers no edit or delete for them. Rows with a blank
   * name are dropped after mapping.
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
   * A missing `account` block becomes all zeros instead of null. Purchases, payments and returns
   * with a blank id are filtered out.
   */
  fun parseAccount(o: JSONObject): SupplierAccount = SupplierAccount(
    supplier = o.str("supplier"),
    account = o.optJSONObject("account")?.let { money(it) }
      ?: SupplierMoney(bought = 0.0, paid = 0.0, returned = 0.0, due = 0.0, advance = 0.0, balance = 0.0),
    purchases = objs(o.optJSONArray("purchases")).map { ShopStock.parsePurchase(it) }.filter { it.id.isNotBlank() },
    payments = objs(o.optJSONArray("payments")).map { parsePayment(it) }.filter { it.id.isNotBlank() },
    returns = objs(o.optJSONArray("returns")).map { parseReturn(it) }.filter { it.id.isNotBlank() },
  )

  /**
   * `optLong` gives 0 when `at` is missing, and `num` gives 0.0 for a missing or non-numeric
   * `amount`.
   */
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
   * `returnLoss` and each line's `cost` stay null when absent, unlike the other numbers, which
   * fall back to 0.0. A line's `per` defaults to 1, and 0 or less is raised to 1.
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
        lineIdx = l.optInt("lineIdx"),
        itemId = l.str("itemId"),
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
    // The presence of `due` decides whether there is a money block at all; once it is present, any
    // of the other five fields that is missing reads as 0.0.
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
   * A null array gives an empty list, and entries that are not objects are skipped, so a stray
   * string or number never reaches the parsers.
   */
  private fun objs(a: JSONArray?): List<JSONObject> =
    (0 until (a?.length() ?: 0)).mapNotNull { a?.optJSONObject(it) }

  /**
   * `action` is put into the same body object the caller passed, so the caller's object is changed
   * by this call.
   */
  private suspend fun call(action: String, body: JSONObject = JSONObject()): Any =
    ServerApi.post("/api/community", body.put("action", action))

  /**
   * Missing, null, NaN or non-numeric values all become 0.0, so the totals shown never read NaN.
   */
  private fun JSONObject.num(key: String): Double =
    if (has(key) && !isNull(key)) optDouble(key, 0.0).takeUnless { it.isNaN() } ?: 0.0 else 0.0

  /**
   * `optDouble` without a fallback gives NaN for a missing or unreadable value, which is turned
   * into null here.
   */
  private fun JSONObject.numOrNull(key: String): Double? =
    if (has(key) && !isNull(key)) optDouble(key).takeUnless { it.isNaN() } else null
}

/** The suppliers: each one's money, its account when opened, and add, edit and delete. */
@Composable
fun SuppliersContent() {
    // Delete requests run in this scope, so they are tied to this screen's time on screen.
    val scope = rememberCoroutineScope()
    val book = remember { mutableStateOf<SupplierBook?>(null) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val reload = remember { mutableIntStateOf(0) }
    val editing = remember { mutableStateOf<Supplier?>(null) }
    val deleting = remember { mutableStateOf<Supplier?>(null) }
    val busy = remember { mutableStateOf(false) }
    // The key of the supplier whose account is open.
    val open = remember { mutableStateOf<String?>(null) }
    // Each increment of `reload` restarts the fetch. A failure keeps the last book shown and sets
    // the error text. `TimeoutCancellationException` is itself a `CancellationException`, so the
    // check lets a timeout show as an error while a real cancellation is passed on.
    LaunchedEffect(reload.intValue) {
        try {
            book.value = ShopSuppliers.book()
            errorMsg.value = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = userText(e)
        }
    }
    val b = book.value
    LazyColumn(
        Modifier.fillMaxSize().testTag("suppliers"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item(key = "add") { AddSupplierButton(editing)() }
        item(key = "error") { ErrorText(errorMsg.value) }
        // Before the first load, the spinner shows only while there is no error; after a failed
        // first load, only the error text is left.
        if (b == null) {
            item(key = "load") { if (errorMsg.value == null) LoadingBox() }
        } else {
            if (b.items.isEmpty() && b.unlisted.isEmpty()) {
                item(key = "none") { SmallNote(tr("No suppliers yet", "এখনো কোনো সাপ্লায়ার নেই")) }
            }
            // This is "" when there are no unlisted suppliers.
            val firstUnlisted = b.unlisted.firstOrNull()?.key ?: ""
            // Listed suppliers come first, then unlisted ones. Keys must be distinct across both
            // lists, because `LazyColumn` rejects duplicate keys.
            items(b.items + b.unlisted, key = { it.key }) { sup ->
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Only one key is kept in `open`, so opening one account closes any other, and
                    // tapping the open card closes it.
                    val shown = open.value == sup.key
                    SupplierCardContent(firstUnlisted, editing, deleting)(sup, shown) {
                        open.value = if (shown) null else sup.key
                    }
                    // The account is placed under its own card and gets this screen's `reload`
                    // state.
                    if (shown) with(SupplierAccountContent(null, reload)) { invoke(sup) }
                }
            }
        }
    }
    // A successful save closes the dialog and bumps `reload`, so the list is fetched again with
    // the new values.
    editing.value?.let { start ->
        SupplierDialog(start, { editing.value = null }) {
            editing.value = null
            reload.intValue++
        }
    }
    // Outside taps do not close the confirm dialog while `busy` is set, so it stays up until the
    // request running in it finishes.
    deleting.value?.let { sup ->
        AlertDialog(
            onDismissRequest = { if (!busy.value) deleting.value = null },
            confirmButton = { ReloadSuppliersButton(scope, sup, busy, deleting, reload, errorMsg)() },
            dismissButton = { DeleteSupplierButton(deleting, busy)() },
            title = { Text(sup.name) },
            text = { Text(tr("Delete this supplier? Past purchases stay in the accounts.",
                "এই সাপ্লায়ার মুছবেন? আগের কেনা হিসাবে থেকে যাবে।")) },
        )
    }
}

/** One supplier: name, phone and money; a listed one can be edited or deleted. */
@Composable
fun SupplierCard(s: Supplier, selected: Boolean, open: (() -> Unit)?, onEdit: () -> Unit, onDelete: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    // Without an `open` callback, the card is disabled and the empty click handler never runs.
    Surface(
        onClick = open ?: {},
        enabled = open != null,
        modifier = Modifier.fillMaxWidth().testTag("supplier_card"),
        shape = RoundedCornerShape(12.dp),
        color = if (selected) cs.secondaryContainer else cs.surfaceContainerLow,
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(s.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            if (s.phone.isNotBlank()) Text(s.phone, style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant)
            Text(SupplierText.bought() + " " + PharmacyBooks.taka(s.bought), style = MaterialTheme.typography.bodySmall)
            // Suppliers without a money block, meaning rows with no `due`, show no money line.
            s.money?.let { Text(SupplierText.moneyLine(it), Modifier.testTag("supplier_money"), style = MaterialTheme.typography.bodyMedium) }
            // An unlisted name has no record of its own to edit or delete.
            if (s.id.isNotBlank()) {
                Row {
                    TextButton(onEdit, Modifier.testTag("supplier_edit")) { Text(tr("Edit", "বদলান")) }
                    TextButton(onDelete, Modifier.testTag("supplier_delete")) { Text(SupplierText.delete(), color = cs.error) }
                }
            }
        }
    }
}

/** A supplier's account: the money, the bills, the payments and returns, and paying them. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SupplierAccountPart(s: Supplier, initial: SupplierAccount?, onChanged: () -> Unit) {
    // The state is keyed on `s.key`, so switching supplier resets the shown account to `initial`.
    val account = remember(s.key) { mutableStateOf(initial) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val reload = remember { mutableIntStateOf(0) }
    val paying = remember { mutableStateOf(false) }
    val returning = remember { mutableStateOf(false) }
    // `reload` is not keyed on the supplier. The fetch is skipped whenever `initial` is given and
    // `reload` is still 0, so a passed-in account is shown without a request until the first
    // payment.
    LaunchedEffect(s.key, reload.intValue) {
        if (initial != null && reload.intValue == 0) return@LaunchedEffect
        try {
            account.value = ShopSuppliers.account(s)
            errorMsg.value = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = userText(e)
        }
    }
    val a = account.value
    Column(Modifier.padding(horizontal = 8.dp).testTag("supplier_account"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        ErrorText(errorMsg.value)
        // The spinner shows only while there is neither an account nor an error.
        if (a == null) {
            if (errorMsg.value == null) LoadingBox()
        } else {
            Text(SupplierText.bought() + " " + PharmacyBooks.taka(a.account.bought) + " · " +
                SupplierText.paid() + " " + PharmacyBooks.taka(a.account.paid), style = MaterialTheme.typography.bodyMedium)
            Text(SupplierText.moneyLine(a.account), Modifier.testTag("supplier_account_due"), fontWeight = FontWeight.SemiBold)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                with(SupplierAccountFlowRowContent(a, paying, returning)) { invoke() }
            }
            if (a.purchases.isNotEmpty()) Text(SupplierText.purchases(), style = MaterialTheme.typography.labelLarge)
            // Each list shows at most 20 rows. A due of 0.004 or less is hidden, so a rounding
            // leftover such as 0.003 taka is not shown as owed.
            a.purchases.take(20).forEach { p ->
                Text(ShopStock.dateText(p.at) + " · " + PharmacyBooks.taka(p.total) +
                    (p.money?.due?.takeIf { it > 0.004 }?.let { " · " + PurchaseText.due(it) } ?: ""),
                    style = MaterialTheme.typography.bodySmall)
            }
            if (a.payments.isNotEmpty()) Text(SupplierText.payments(), style = MaterialTheme.typography.labelLarge)
            a.payments.take(20).forEach { pay ->
                Text(ShopStock.dayText(pay.day) + " · " + SupplierText.method(pay.method) + " · " + PharmacyBooks.taka(pay.amount),
                    Modifier.testTag("supplier_payment"), style = MaterialTheme.typography.bodySmall)
            }
            if (a.returns.isNotEmpty()) Text(SupplierText.returns(), style = MaterialTheme.typography.labelLarge)
            a.returns.take(20).forEach { r ->
                Text(ShopStock.dayText(r.day) + " · " + r.lines.joinToString(", ") { it.name } + " · " + PharmacyBooks.taka(r.amount),
                    style = MaterialTheme.typography.bodySmall)
            }
        }
    }
    // After saving, the account's own `reload` is bumped to re-fetch it, and `onChanged` tells the
    // caller that totals changed.
    if (paying.value) {
        SupplierPayDialog(s, { paying.value = false }) {
            paying.value = false
            reload.intValue++
            onChanged()
        }
    }
}

/** Add or edit one supplier. */
@Composable
fun SupplierDialog(start: Supplier, onDismiss: () -> Unit, onSaved: () -> Unit) {
    // The field states are seeded from `start` only on first composition. A blank `start.id` gives
    // the "new supplier" title; otherwise the current name is the title.
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf(start.name) }
    val phone = remember { mutableStateOf(start.phone) }
    val address = remember { mutableStateOf(start.address) }
    val note = remember { mutableStateOf(start.note) }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // Dismissing from outside is ignored while saving, and the cancel button is disabled while
    // saving as well.
    FormDialog(
        if (start.id.isBlank()) tr("New supplier", "নতুন সাপ্লায়ার") else start.name,
        { if (!busy.value) onDismiss() },
        { SupplierDialogFieldsContent(name, phone, address, note, errorMsg) },
        { SupplierSaveButton(scope, start, onSaved, busy, name, errorMsg, phone, address, note) },
        { TextButton(onDismiss, enabled = !busy.value) { Text(SupplierText.cancel()) } },
    )
}

/** Records money paid to a supplier. */
@Composable
fun SupplierPayDialog(supplier: Supplier, onDismiss: () -> Unit, onSaved: () -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // `yesterday` is found by stepping one day of milliseconds back from today's UTC midnight and
    // turning that back into a day key.
    val today = remember { ShopStock.dayKey(System.currentTimeMillis()) }
    val yesterday = remember(today) { ShopStock.utcDayKey(ShopStock.utcMidnightOf(today) - 86_400_000L) }
    // One key per dialog, so a retried save is booked once.
    val opKey = remember { UUID.randomUUID().toString() }
    val amount = remember { mutableStateOf("") }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // Defaults to "cash", the first of `METHODS`.
    val method = remember { mutableStateOf("cash") }
    // The payment day starts as today; the day picker can change it.
    val day = remember { mutableStateOf(today) }
    val pickDay = remember { mutableStateOf(false) }
    val note = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    FormDialog(
        SupplierText.pay(),
        { if (!busy.value) onDismiss() },
        { SupplierPayFormContent(supplier, amount, errorMsg, method, yesterday, day, pickDay, note) },
        { SupplierPaySaveButton(scope, supplier, opKey, context, onSaved, busy, amount, errorMsg, method, note, day) },
        { TextButton(onDismiss, enabled = !busy.value) { Text(SupplierText.cancel()) } },
    )
    // The picker is bounded to the 365 days up to today's midnight. The chosen millisecond value
    // is turned back into a day key before it is stored.
    if (pickDay.value) {
        val todayMidnight = ShopStock.utcMidnightOf(today)
        DatePickerPopup(ShopStock.utcMidnightOf(day.value), { day.value = ShopStock.utcDayKey(it) },
            { pickDay.value = false }, todayMidnight - 365 * 86_400_000L, todayMidnight)
    }
}

/** What is running low or out, with a shortcut to buying, and the lots that expire soon. */
@Composable
fun LowStockContent(onBuy: (() -> Unit)? = null) {
    val cs = MaterialTheme.colorScheme
    val items = remember { mutableStateOf<List<StockItem>?>(null) }
    val expiry = remember { mutableStateOf<List<ExpiryLot>?>(null) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // Runs once while on screen. Items load first and expiry second, so if the items request
    // fails, expiry is never fetched; if only expiry fails, the low-stock list still shows next to
    // the error.
    LaunchedEffect(Unit) {
        try {
            items.value = ShopSuppliers.short(ShopStock.items())
            expiry.value = StockLots.expiry()
            errorMsg.value = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = userText(e)
        }
    }
    val list = items.value
    LazyColumn(
        Modifier.fillMaxSize().testTag("low_stock"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // This item is always present, so an error shows even after lists have loaded.
        item(key = "error", content = lowStockErrorItem(errorMsg))
        if (list == null) {
            item(key = "load", content = lowStockLoadingItem(errorMsg))
        } else {
            if (list.isEmpty()) item(key = "none") { SmallNote(tr("Nothing is running low", "কিছুই কমে যায়নি")) }
            // Rows are keyed by item id, so ids in `list` must be distinct.
            items(list.size, key = ShopSuppliersLowStockItemsDefault2({ it.id }, list),
                contentType = ShopSuppliersLowStockItemsDefault3(ShopSuppliersLowStockItemsDefault1, list)) {
                LowStockItemContent(list, cs)(this, it)
            }
            // The buy shortcut shows only when a callback is given and something is actually
            // short.
            if (onBuy != null && list.isNotEmpty()) item(key = "buy", content = lowStockBuyItem(onBuy))
        }
        // The expiry section appears only after its own load succeeds.
        expiry.value?.let { item(key = "expiry", content = lowStockExpiryItem(it)) }
    }
}
