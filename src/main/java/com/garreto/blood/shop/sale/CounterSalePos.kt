package com.garreto.blood.shop.sale

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.data.Drafts
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.InvoiceNav
import com.garreto.blood.invoice.invOn
import com.garreto.blood.pharmacy.PharmacyBooks
import com.garreto.blood.shop.barcode.BarcodeText
import com.garreto.blood.shop.barcode.ProductBarcode
import com.garreto.blood.shop.barcode.ScanBarcodeButton
import com.garreto.blood.shop.stock.packWord
import com.garreto.blood.shop.stock.stockPacks
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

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
            if (hit != null) pick(hit) else note = BarcodeText.INSTANCE.notInListSale(code)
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
