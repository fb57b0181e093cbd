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
                                    Modifier.testTag("sale_given"), wrong = CounterSale.read(given.value) != null && CounterSale.read(given.value)!!.isNaN())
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
