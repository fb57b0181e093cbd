/*
 * Draws the counter-sale cart card as one composable and lets the cashier edit it. Every value it
 * reads or writes lives in MutableState objects passed in by the caller, so each edit here changes
 * the caller's state directly and triggers recomposition. The totals come from the PosBill handed
 * to the constructor, and this card only displays them. It reads the discount type and value from
 * billType and billV but writes only those two fields. Two actions leave the card: the done button
 * calls saleFast(false), and the new-bill button wipes the draft and cart state.
 */
package com.garreto.blood.shop.sale

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.data.DraftBackNote
import com.garreto.blood.core.data.Drafts
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.invoice.MoneyField
import com.garreto.blood.invoice.PayMethodChips
import com.garreto.blood.pharmacy.PharmacyBooks
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.InvoiceNav
import com.garreto.blood.invoice.invOn
import com.garreto.blood.shop.barcode.BarcodeText
import com.garreto.blood.shop.barcode.ProductBarcode
import com.garreto.blood.shop.barcode.ScanBarcodeButton
import com.garreto.blood.shop.stock.packWord
import com.garreto.blood.shop.stock.stockPacks
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// ─── The cart card: lines + bill adjust + totals + customer/payment + the done button ─
internal class CounterSaleCartPart(
    private val custName: MutableState<String>,
    private val inv: Boolean,
    private val lines: MutableState<List<PosLine>>,
    private val billType: MutableState<String>,
    private val billV: MutableState<String>,
    private val bill: PosBill,
    private val cs: ColorScheme,
    private val stockMode: Boolean,
    private val custPhone: MutableState<String>,
    private val method: MutableState<String>,
    private val given: MutableState<String>,
    private val context: android.content.Context,
    private val txRef: MutableState<String>,
    private val bad: Boolean,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val shop: String,
    private val errorMsg: MutableState<String>,
    private val restored: MutableState<Boolean>,
    private val reload: androidx.compose.runtime.MutableIntState,
    private val saleFast: (Boolean) -> Unit
) {
                    /**
                     * Declared as operator invoke so a built instance is drawn by calling it like
                     * a function inside a composition; the opt-in is needed for FlowRow further
                     * down.
                     */
                    @OptIn(ExperimentalLayoutApi::class)
                    @Composable
                    operator fun invoke() {
                            // The hint only shows while the cart is empty; once a line exists, the
                            // rows below take its place.
                            if (lines.value.isEmpty()) {
                                SmallNote(tr(
                                    "Search or type — the medicines you add come here.",
                                    "খুঁজে বা নাম লিখে যোগ করা ওষুধ এখানে আসবে।"))
                            }
                            // Each row's callbacks capture its index i and its line l from this
                            // pass, so an edit or removal always targets the position the row was
                            // drawn at.
                            lines.value.forEachIndexed { i, l ->
                                HorizontalDivider()
                                // onChange copies the current list and replaces slot i; if the
                                // price or discount differs from the old line, suggested is forced
                                // to false, so changing a price from 50 to 45 marks the line as
                                // hand-set, while a change to other fields keeps the flag. The
                                // stock lambda calls SaleStockRule.remember only in stock mode and
                                // does nothing otherwise.
                                PosLineRow(l,
                                    onChange = { n ->
                                        val ll = lines.value.toMutableList()
                                        ll[i] = if (n.price != l.price || n.disc != l.disc)
                                            n.copy(priceChanged = false) else n
                                        lines.value = ll
                                    },
                                    onRemove = { lines.value = lines.value.toMutableList().also { it.removeAt(i) } },
                                    stockMode = stockMode,
                                    lines = lines.value,
                                    stock = { key -> if (stockMode) SaleStockRule.remember(context, key) })
                            }

                            // Everything from the bill discount down to the price warnings appears
                            // only when there is at least one line.
                            if (lines.value.isNotEmpty()) {
                                // The whole-bill adjustment: one discount per bill, as % or ৳.
                                HorizontalDivider()
                                // The label sits above the chip row and its input; the two chips
                                // together switch billType between the two values this card uses,
                                // "pct" and "amt".
                                Text(tr("Bill discount", "বিলে ছাড়"), style = MaterialTheme.typography.labelLarge)
                                Row(verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // Selection is a plain equality test on billType, so at most
                                    // one chip looks selected; a value other than "pct" or "amt"
                                    // leaves both unselected.
                                    FilterChip(selected = billType.value == "pct",
                                        onClick = { billType.value = "pct" },
                                        label = { Text("%") },
                                        modifier = Modifier.testTag("bill_pct"))
                                    // Switching chips does not clear billV, so the same number is
                                    // read again under the new type: 10 means 10% after "pct" and
                                    // ৳10 after "amt".
                                    FilterChip(selected = billType.value == "amt",
                                        onClick = { billType.value = "amt" },
                                        label = { Text("৳") },
                                        modifier = Modifier.testTag("bill_amt"))
                                    // The field label follows billType, and any billType other
                                    // than "pct" gets the ৳ label; weight(1f) lets the field take
                                    // the width the chips leave.
                                    PosNumField(billV.value, { billV.value = it },
                                        if (billType.value == "pct") tr("Discount %", "ছাড় %") else tr("Discount ৳", "ছাড় ৳"),
                                        Modifier.weight(1f), "bill_disc")
                                }
                                // Gross, discount and net all come from bill. The discount row
                                // appears only when bill.discount is above zero, so a bill with no
                                // discount shows just Total and To pay.
                                PosSumRow(tr("Total", "মোট"), PharmacyBooks.taka(bill.gross))
                                if (bill.discount > 0) {
                                    PosSumRow(tr("Discount", "ছাড়"), "−" + PharmacyBooks.taka(bill.discount),
                                        tag = "sale_discount")
                                }
                                PosSumRow(tr("To pay", "দিতে হবে"), PharmacyBooks.taka(bill.net),
                                    emphasis = true, tag = "sale_total")
                                // Discounts above 10% of the gross get a note.
                                if (bill.gross > 0 && bill.discount / bill.gross > 0.10) {
                                    // The check is a strict ratio against gross, and the gross > 0
                                    // guard skips it for an empty or zero bill so no division by
                                    // zero happens. With gross 500, a discount of 60 gives 0.12
                                    // and shows the note, while a discount of 50 gives exactly
                                    // 0.10 and does not.
                                    SmallNote(tr("More than 10% discount — it shows in the day-end check.",
                                        "১০%-এর বেশি ছাড় — দিনের শেষের হিসাবে আলাদা দেখাবে।"))
                                }
                                // let returns the Unit from Text, which is non-null, so the run
                                // branch runs only when no line needs a price; at most one of the
                                // two messages ever shows.
                                lines.value.firstOrNull { CounterSale.needsPrice(it, stockMode) }?.let {
                                    Text(tr("Write the price of each item sold without stock.",
                                        "স্টক ছাড়া বিক্রির প্রতিটা ওষুধের দাম লিখুন।"),
                                        style = MaterialTheme.typography.bodySmall, color = cs.error,
                                        modifier = Modifier.testTag("sale_need_price"))
                                } ?: run {
                                    // A line counts as unpriced when CounterSale.read gives null
                                    // for its price text.
                                    if (lines.value.any { CounterSale.read(it.price) == null }) {
                                        SmallNote(tr("No money is counted for products without a price.",
                                            "দাম নেই এমন পণ্যে টাকা ধরা হবে না।"))
                                    }
                                }
                            }

                            if (inv && lines.value.isNotEmpty()) {
                                // Customer and payment details, shown only in invoice mode.
                                HorizontalDivider()
                                // Shown only when inv is true and the cart has lines; both
                                // customer fields may stay empty.
                                Text(tr("Customer (optional)", "ক্রেতা (ঐচ্ছিক)"),
                                    style = MaterialTheme.typography.labelLarge)
                                // Input is cut to 60 characters on every keystroke, so pasted text
                                // longer than that is cut off.
                                OutlinedTextField(custName.value, { custName.value = it.take(60) },
                                    label = { Text(tr("Name", "নাম")) }, singleLine = true,
                                    modifier = Modifier.fillMaxWidth().testTag("sale_cust_name"))
                                // Only digits, '+', space and '-' are kept, then the text is cut
                                // to 16 characters; typing "017-11 abc" leaves "017-11 ". The
                                // error state and hint come from CounterSale.phoneOk, which is
                                // checked on every recomposition.
                                OutlinedTextField(custPhone.value,
                                    { custPhone.value = it.filter { c -> c.isDigit() || c == '+' || c == ' ' || c == '-' }.take(16) },
                                    label = { Text(tr("Phone (optional)", "ফোন (ঐচ্ছিক)")) },
                                    singleLine = true,
                                    isError = !CounterSale.phoneOk(custPhone.value),
                                    supportingText = if (CounterSale.phoneOk(custPhone.value)) null
                                    else ({ Text(tr("01XXXXXXXXX — 11 digits, or leave empty",
                                        "01XXXXXXXXX — ১১ সংখ্যা, নয়তো খালি রাখুন")) }),
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                                    modifier = Modifier.fillMaxWidth().testTag("sale_cust_phone"))

                                Text(tr("How was it paid?", "কীভাবে পেলেন?"), style = MaterialTheme.typography.labelLarge)
                                // The chosen method goes straight into method.value, which also
                                // decides below whether the reference field shows.
                                PayMethodChips(method.value) { method.value = it }
                                // done is worked out again from bill.net and the received text on
                                // every recomposition, so the change or due line follows each
                                // keystroke.
                                val done = CounterSale.cash(bill.net, given.value)
                                // The field is flagged wrong only when read gives a non-null NaN;
                                // empty text reads as null and so is never flagged, which matches
                                // the label's "empty = full".
                                MoneyField(given.value, { given.value = it },
                                    tr("Received (৳) — empty = full", "কত পেলেন (৳) — খালি = পুরোটা"),
                                    Modifier.testTag("sale_given"), isError = CounterSale.read(given.value) != null && CounterSale.read(given.value)!!.isNaN())
                                // Change takes priority: when done.change is above zero the due
                                // line is skipped even if done.due is also set, and when both are
                                // zero neither line shows.
                                if (done.change > 0) {
                                    Text(tr("Give back ", "ফেরত দিন ") + PharmacyBooks.taka(done.change),
                                        style = MaterialTheme.typography.titleMedium, color = cs.primary,
                                        fontWeight = FontWeight.Bold, modifier = Modifier.testTag("sale_change"))
                                } else if (done.due > 0) {
                                    Text(tr("Due ", "বাকি থাকবে ") + PharmacyBooks.taka(done.due),
                                        style = MaterialTheme.typography.titleMedium, color = cs.error,
                                        fontWeight = FontWeight.Bold, modifier = Modifier.testTag("sale_due"))
                                }
                                // Any method other than "cash" shows the reference field; input is
                                // cut to 40 characters.
                                if (method.value != "cash") {
                                    OutlinedTextField(txRef.value, { txRef.value = it.take(40) },
                                        label = { Text(tr("bKash TXN / Nagad ref — where the money came from",
                                                          "বিকাশ TXN / নগদ রেফারেন্স (কোথা থেকে টাকা এলো)")) },
                                        singleLine = true,
                                        modifier = Modifier.fillMaxWidth())
                                }
                            }

                            // ErrorText gets errorMsg every time; the new-bill button resets it to
                            // an empty string.
                            ErrorText(errorMsg.value)
                            // The restored-draft note needs both a restored flag and a non-empty
                            // cart, so it disappears once the lines are cleared.
                            if (restored.value && lines.value.isNotEmpty()) DraftBackNote()

                            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                // Enabled only when bad is false, busy is false and the cart has
                                // lines; the click itself just calls saleFast with false.
                                Button(onClick = { saleFast(false) },
                                    enabled = !bad && !busy.value && lines.value.isNotEmpty(),
                                    shape = CircleShape,
                                    contentPadding = PaddingValues(horizontal = 28.dp, vertical = 16.dp),
                                    modifier = Modifier.testTag("sale_done")) {
                                    // A fixed 20 dp check icon with no content description, then
                                    // an 8 dp gap before the label.
                                    Icon(Icons.Default.Check, null, Modifier.size(20.dp))
                                    Spacer(Modifier.width(8.dp))
                                    Text(tr("Done — save", "সম্পন্ন — সংরক্ষণ"),
                                        style = MaterialTheme.typography.titleMedium,
                                        fontWeight = FontWeight.Bold)
                                }
                                // Clears the stored draft for this shop first, then empties the
                                // lines, clears the error and the restored flag, and bumps reload
                                // by one. Customer, payment and bill-discount states are not
                                // touched here.
                                OutlinedButton(onClick = {
                                    Drafts.clear(Drafts.SALE, shop)
                                    lines.value = emptyList()
                                    errorMsg.value = ""
                                    restored.value = false
                                    reload.value++
                                }) {
                                    // Outlined style sets this action apart from the filled done
                                    // button; FlowRow moves it to a new row when width runs out.
                                    Text(tr("Start a new bill", "নতুন বিল শুরু"))
                                }
                            }
                    }
                }

/** A bill discount type: "pct" or "amt". */
typealias BillType = String

/** A payment method: "cash", "bkash", ... */
typealias PayMethod = String

/** Adds [l] to the cart, or adds one to the line that already holds it. */
fun counterSaleCardAddLine(lines: MutableState<List<PosLine>>, l: PosLine) {
    lines.value = CounterSale.add(lines.value, l)
}

/**
 * The counter sale: search or scan the shop's items into a cart, adjust the bill, take the money
 * and record it. An unfinished cart is kept as a draft for the shop and comes back next time.
 */
@Composable
fun CounterSaleCard(invPharmacy: Boolean) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val cs = MaterialTheme.colorScheme
    val shop = remember { SaleDraft.shop() }
    val stockMode = invOn("stock_mode")
    val loaded = Drafts.rememberRead(Drafts.SALE, shop) ?: return
    val draft = remember(loaded) { SaleDraft.cart(loaded.data) }
    val lines = remember { mutableStateOf(draft?.lines.orEmpty()) }
    val billType = remember { mutableStateOf(draft?.billType ?: "pct") }
    val billV = remember { mutableStateOf(draft?.billV.orEmpty()) }
    val custName = remember { mutableStateOf(draft?.name.orEmpty()) }
    val custPhone = remember { mutableStateOf(draft?.phone.orEmpty()) }
    val method = remember { mutableStateOf(draft?.method ?: "cash") }
    val given = remember { mutableStateOf(draft?.given.orEmpty()) }
    val txRef = remember { mutableStateOf(draft?.ref.orEmpty()) }
    val restored = remember { mutableStateOf(draft != null) }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf("") }
    val reload = remember { mutableIntStateOf(0) }
    var items by remember { mutableStateOf<List<ShopItemLite>?>(null) }
    LaunchedEffect(reload.intValue, PharmacyBooks.refresh.intValue) {
        try {
            val all = CounterSale.items()
            items = all
            // A restored cart takes the storefront's current prices.
            if (restored.value) lines.value = SaleDraft.fresh(lines.value, all)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            items = items ?: emptyList()
            errorMsg.value = e.userText()
        }
    }
    val cart = SaleDraft.Cart(lines.value, billType.value, billV.value, custName.value, custPhone.value,
        method.value, given.value, txRef.value)
    LaunchedEffect(cart) { Drafts.saveLater(Drafts.SALE, shop, SaleDraft.json(cart)) }
    val bill = CounterSale.bill(lines.value, billType.value, billV.value)
    val bad = CounterSale.bad(lines.value, billType.value, billV.value)
    Card(Modifier.fillMaxWidth().testTag("counter_sale")) {
        CounterSaleCardContent {
            val all = items
            if (all == null) Text(tr("Loading the stock list…", "স্টকের তালিকা আসছে…"))
            else CounterSaleCardSearchPart(stockMode, context, all, lines)
            CounterSaleCartPart(custName, invPharmacy, lines, billType, billV, bill, cs, stockMode, custPhone,
                method, given, context, txRef, bad, scope, busy, shop, errorMsg, restored, reload) { fast ->
                // A fast sale is recorded without the customer and payment details.
                CounterSaleCardSell(bad, invPharmacy && !fast, stockMode, scope, lines, busy, billType, billV,
                    custName, custPhone, method, given, txRef, errorMsg, bill, context, shop, restored, reload)
            }()
        }
    }
}

/** Records the cart as a sale; on success the cart is cleared and the receipt opens. */
fun CounterSaleCardSell(
    bad: Boolean,
    inv: Boolean,
    stockMode: Boolean,
    scope: CoroutineScope,
    lines: MutableState<List<PosLine>>,
    busy: MutableState<Boolean>,
    billType: MutableState<BillType>,
    billV: MutableState<String>,
    custName: MutableState<String>,
    custPhone: MutableState<String>,
    method: MutableState<PayMethod>,
    given: MutableState<String>,
    txRef: MutableState<String>,
    errorMsg: MutableState<in String>,
    bill: PosBill?,
    context: Context,
    shop: String?,
    restored: MutableState<Boolean>,
    reload: MutableIntState,
) {
    if (bad || busy.value || lines.value.isEmpty() || bill == null) return
    if (lines.value.any { CounterSale.needsPrice(it, stockMode) }) {
        errorMsg.value = tr("Write the price of each item sold without stock.", "স্টক ছাড়া বিক্রির প্রতিটা ওষুধের দাম লিখুন।")
        return
    }
    if (inv && !CounterSale.phoneOk(custPhone.value)) {
        errorMsg.value = tr("Check the phone number", "ফোন নম্বর দেখে নিন")
        return
    }
    val sending = lines.value
    // The server's line numbers count only the lines that are sent.
    val sent = sending.indices.filter { CounterSale.qtyOf(sending[it]) > 0.0 }
    busy.value = true
    scope.launch {
        busy.value = true
        errorMsg.value = ""
        try {
            val r = CounterSale.sell(CounterSale.body(sending, billType.value, billV.value, inv, custName.value,
                custPhone.value, method.value, given.value, txRef.value, stockMode))
            SaleStockRule.remember(context, if (sending.any { it.mode == SaleStockRule.NOSTOCK }) SaleStockRule.NOSTOCK else SaleStockRule.STOCK)
            CounterSaleCardClear(shop, lines, billV, custName, custPhone, given, txRef, method, restored)
            PharmacyBooks.refresh.intValue++
            InvoiceNav.issued(r.invoice)
            if (r.stockShort) errorMsg.value = tr("Saved. Some items were short in stock — check the stock list.",
                "সংরক্ষণ হয়েছে। কিছু ওষুধ স্টকে কম ছিল — স্টকের তালিকা দেখুন।")
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            val moved = if (SaleStockRule.isConflict(e)) SaleStockRule.applyConflict(lines.value, sent, (e as ServerError).data) else null
            if (moved != null) {
                lines.value = moved
                errorMsg.value = tr("The stock has changed — check the marked lines.", "স্টক বদলেছে — চিহ্ন দেওয়া লাইনগুলো দেখুন।")
            } else errorMsg.value = e.userText()
        }
        busy.value = false
        reload.intValue++
    }
}

/** Empties the cart and its bill details and drops the shop's stored draft. */
fun CounterSaleCardClear(
    shop: String?,
    lines: MutableState<List<PosLine>>,
    billV: MutableState<String>,
    custName: MutableState<String>,
    custPhone: MutableState<String>,
    given: MutableState<String>,
    txRef: MutableState<String>,
    method: MutableState<PayMethod>,
    restored: MutableState<Boolean>,
) {
    if (shop != null) Drafts.clear(Drafts.SALE, shop)
    lines.value = emptyList()
    billV.value = ""
    custName.value = ""
    custPhone.value = ""
    given.value = ""
    txRef.value = ""
    method.value = "cash"
    restored.value = false
}

/**
 * Finds an item by name, generic name or barcode (typed or scanned); a name that matches nothing
 * can still go on the bill through [onNew].
 */
@Composable
fun PosItemPicker(
    items: List<ShopItemLite>,
    onPick: (ShopItemLite) -> Unit,
    onNew: (String) -> Unit,
    tag: String = "sale",
    freeLineLabel: String = tr("Not in the list — add it by name", "তালিকায় নেই — নাম দিয়ে যোগ করুন"),
) {
    var q by remember { mutableStateOf("") }
    var note by remember { mutableStateOf<String?>(null) }
    val pick = { i: ShopItemLite -> onPick(i); q = ""; note = null }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(q, { q = it.take(100); note = null }, Modifier.weight(1f).testTag("${tag}_search"),
            label = { Text(tr("Search medicine or scan", "ওষুধ খুঁজুন বা স্ক্যান করুন")) }, singleLine = true)
        ScanBarcodeButton(onCode = { code ->
            val hit = ProductBarcode.find(items, code) { it.code }
            if (hit != null) pick(hit) else note = BarcodeText.notInListSale(code)
        })
    }
    note?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error) }
    // A typed code that matches an item's barcode counts as a hit too.
    val hits = (listOfNotNull(ProductBarcode.find(items, q) { it.code }) + CounterSale.match(items, q)).distinct()
    hits.forEach { i ->
        Row(
            Modifier.fillMaxWidth().heightIn(min = 48.dp).clickable { pick(i) }.padding(horizontal = 8.dp)
                .testTag("${tag}_hit_${i.id}"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(i.name, fontWeight = FontWeight.SemiBold)
                if (i.generic.isNotBlank()) Text(i.generic, style = MaterialTheme.typography.bodySmall)
            }
            Text(listOfNotNull(i.qty?.let { i.words(it) }, i.price?.let { PharmacyBooks.taka(it) }).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall)
        }
    }
    if (q.isNotBlank() && !CounterSale.exact(items, q)) TextButton({ onNew(q); q = "" },
        Modifier.heightIn(min = 48.dp).testTag("${tag}_new")) { Text("\u201c${q.trim()}\u201d \u2014 $freeLineLabel") }
}

/**
 * One cart line: quantity, pack, price and discount, its stock note and what can be done about a
 * stock problem. [stock] hears the mode the line was switched to.
 */
@Composable
fun PosLineRow(
    line: PosLine,
    onChange: (PosLine) -> Unit,
    onRemove: () -> Unit,
    stockMode: Boolean,
    tag: String = "pos",
    lines: List<PosLine> = listOf(line),
    stock: (String) -> Unit = {},
) {
    val cs = MaterialTheme.colorScheme
    val st = line.item?.let { SaleStockRule.state(line, lines, stockMode) }
    Column(Modifier.fillMaxWidth().testTag("${tag}_line"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(line.item?.name ?: line.name, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            CounterSale.lineTotal(line)?.let { Text(PharmacyBooks.taka(it)) }
            TextButton(onRemove, Modifier.testTag("${tag}_remove")) { Text(tr("Remove", "সরান")) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            PosNumField(line.qty, { onChange(line.copy(qty = it, problem = null)) }, tr("Qty", "পরিমাণ"),
                Modifier.weight(1f), "${tag}_qty")
            PosNumField(line.price, { onChange(line.copy(price = it)) }, tr("Price ৳", "দাম ৳"), Modifier.weight(1f), "${tag}_price")
            PosNumField(line.disc, { onChange(line.copy(disc = it)) }, tr("Off ৳", "ছাড় ৳"), Modifier.weight(1f), "${tag}_disc")
        }
        val item = line.item
        val packs = item?.let { stockPacks(it.unit, it.perStrip, it.perBox) }.orEmpty()
        if (packs.size > 1) FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            packs.forEach { (p, _) ->
                FilterChip(line.pack == p || (line.pack.isEmpty() && p == packs[0].first),
                    { onChange(CounterSale.withPack(line, p)) }, label = { Text(packWord(p, item!!.unit, item.perStrip)) })
            }
        }
        if (stockMode && item != null && line.mode == SaleStockRule.NOSTOCK) TextButton({
            onChange(SaleStockRule.switch(line, SaleStockRule.STOCK)); stock(SaleStockRule.STOCK)
        }) { Text(tr("Take it from stock", "স্টক থেকে দিন")) }
        if (line.priceChanged) Text(SaleDraft.priceChanged(), style = MaterialTheme.typography.bodySmall, color = cs.tertiary)
        if (CounterSale.belowCost(line)) Text(tr("Below the buying price", "কেনা দামের নিচে"),
            style = MaterialTheme.typography.bodySmall, color = cs.error)
        if (st != null) SaleStockRule.note(st, line)?.let {
            Text(it, style = MaterialTheme.typography.bodySmall,
                color = if (st == SaleStockRule.State.OK || st == SaleStockRule.State.NOSTOCK) cs.onSurfaceVariant else cs.error)
        }
        when (st) {
            SaleStockRule.State.EXPIRED -> FlowRow { PosLineRowFlowContent(line, tag, lines, onChange) }
            SaleStockRule.State.SHORT -> FlowRow {
                PosLineRowStockContent(line, tag, st, lines, stockMode) { onChange(it); stock(it.mode) }
            }
            else -> Unit
        }
    }
}

/** A number field of the cart; the text is kept as typed. */
@Composable
fun PosNumField(value: String, onChange: (String) -> Unit, label: String, modifier: Modifier = Modifier, tag: String = "") {
    OutlinedTextField(value, { onChange(it.take(12)) }, modifier.testTag(tag), label = { Text(label) }, singleLine = true,
        isError = CounterSale.read(value)?.isNaN() == true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
}

/** A line of the bill's totals. */
@Composable
fun PosSumRow(label: String, value: String, emphasis: Boolean = false, tag: String? = null) {
    Row(Modifier.fillMaxWidth().then(if (tag != null) Modifier.testTag(tag) else Modifier)) {
        Text(label, Modifier.weight(1f), style = if (emphasis) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium)
        Text(value, fontWeight = if (emphasis) FontWeight.Bold else FontWeight.Normal,
            style = if (emphasis) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium)
    }
}
