package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.pharmacy.PharmacyBooks
import com.garreto.blood.shop.barcode.BarcodeField
import com.garreto.blood.shop.barcode.ProductBarcode
import com.garreto.blood.work.PrimaryAction
import com.garreto.blood.work.StaffSession
import kotlinx.coroutines.launch

/** The stock item form: name, unit, pieces in a strip and in a box, opening stock, pack, expiry and
 * batch for a new item, prices, discount, reorder level and barcode. Used both to add a product and
 * to edit one. Just the name is needed - the rest can be filled in later. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun StockItemFormContent(
    start: StockDraft,
    item: StockItem?,
    onDismiss: () -> Unit,
    onSaved: (StockItem) -> Unit,
    onDeleted: () -> Unit,
    /** Opens stock adjustment for this item. */
    onAdjust: (StockItem) -> Unit,
    save: suspend (StockDraft) -> StockItem = { ShopStock.save(it) },
    delete: suspend (String, Boolean) -> Unit = { name, force -> ShopStock.delete(name, force) },
    /** When given, an existing item offers a button that hands it this item, to staff who can count
     * stock. */
    onMove: ((StockItem) -> Unit)? = null,
) {
    val scope = rememberCoroutineScope()
    val colors = MaterialTheme.colorScheme
    // The item the form shows; null while the product has not been saved.
    var current by remember { mutableStateOf(item) }
    // Generation of the item the form was opened over.
    var rev by remember { mutableStateOf(start.rev ?: item?.rev) }
    var generic by remember { mutableStateOf(start.generic) }
    var form by remember { mutableStateOf(start.form) }
    var name by remember { mutableStateOf(start.name) }
    // A unit this app does not offer is dropped.
    var unit by remember { mutableStateOf(start.unit.takeIf { it.isEmpty() || it in ShopStock.UNITS } ?: "") }
    var perStrip by remember { mutableStateOf(ShopStock.numStr(start.perStrip?.toDouble()).num()) }
    var perBox by remember { mutableStateOf(ShopStock.numStr(start.perBox?.toDouble()).num()) }
    var qty by remember { mutableStateOf(ShopStock.numStr(start.qty).num()) }
    var pack by remember { mutableStateOf(start.pack) }
    var cost by remember { mutableStateOf(ShopStock.numStr(start.cost).num()) }
    var price by remember { mutableStateOf(ShopStock.numStr(start.price).num()) }
    // With no saved discount, the type defaults to percent.
    var disc by remember { mutableStateOf(start.disc?.type ?: "pct") }
    var discV by remember { mutableStateOf(ShopStock.numStr(start.disc?.v).num()) }
    var lowAt by remember { mutableStateOf(ShopStock.numStr(start.lowAt).num()) }
    // When editing, expiry starts null, and submit sends null for an existing item anyway.
    var expiry by remember { mutableStateOf(if (item == null) start.expiry else null) }
    var batch by remember { mutableStateOf(start.batch) }
    var code by remember { mutableStateOf(start.code ?: "") }
    var saving by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    var confirmDelete by remember { mutableStateOf(false) }
    var heldStock by remember { mutableStateOf<Double?>(null) }
    // A new item has no saved record yet.
    val fresh = current == null
    // Strip size applies only to a plain or piece unit.
    val stripBased = unit == "" || unit == "piece"
    // readCount gives -1 for a number out of range.
    val strip = if (stripBased) readCount(perStrip, 2, 1000) else null
    val box = readCount(perBox, 1, 10000)
    val boxsizeBad = strip == -1 || box == -1
    // Only a positive size is kept. Blank, zero and the -1 out-of-range marker all become null, so
    // a bad size never reaches save. boxsizeBad already blocks the save in that case.
    val stripN = strip?.takeIf { it > 0 }
    val boxN = box?.takeIf { it > 0 }
    // A pack whose size is not known is not offered.
    val shownPack = if (perOf(pack, unit, stripN, boxN) == null) "" else pack
    // Opening stock is read only for a new item, so leftover quantity text on an existing item can
    // never make the form invalid.
    val q = if (fresh) ShopStock.readNum(qty) else null
    val costV = ShopStock.readNum(cost)
    val priceV = ShopStock.readNum(price)
    val disV = ShopStock.readNum(discV)
    val lowV = ShopStock.readNum(lowAt)
    // A blank barcode is allowed. Only text that does not normalize counts as bad. It is kept out
    // of bad, so "Check the numbers" is not shown for the barcode alone.
    val barcodeBad = !code.isBlank() && ProductBarcode.normalize(code) == null
    // Only a percentage is capped at 100. A flat discount is checked by ShopStock.bad alone.
    val bad = (listOf(q, costV, priceV, disV, lowV).any { ShopStock.bad(it) }) ||
        (disc == "pct" && (disV ?: 0.0) > 100.0) || boxsizeBad
    val invalid = bad || barcodeBad

    // A blank, zero or NaN discount saves as no discount, whatever type is selected. For example,
    // "%" with 10 gives StockDisc("pct", 10.0), and "%" with 0 gives null.
    val chosenDisc = disV?.takeIf { !it.isNaN() && it > 0 }?.let { StockDisc(disc, it) }
    // Left null while anything is invalid, so the "Sells at" line hides instead of showing a price
    // worked from bad numbers.
    val sale = if (invalid) null else ShopStock.afterDisc(priceV, chosenDisc)
    val belowCost = !invalid && ShopStock.belowCost(costV, priceV, chosenDisc)
    // Word for one unit as entered, used in the price labels.
    val eachWord = packWord("", unit, stripN)

    fun submit() {
        // Invalid input makes submit return without saving.
        if (invalid) return
        // While saving is true, Cancel, Adjust, Moves and Delete are disabled and Save shows as
        // busy.
        saving = true; err = null
        scope.launch {
            try {
                // Copying start keeps any draft fields this form does not edit.
                val saved = save(start.copy(
                    name = name.trim(),
                    generic = generic.trim(), form = form.trim(),
                    unit = unit, perStrip = stripN, perBox = boxN,
                    qty = if (fresh) q else current?.qty, pack = shownPack,
                    cost = costV, price = priceV,
                    disc = chosenDisc, lowAt = lowV,
                    // Batch and expiry describe the lot of a new item only.
                    batch = if (fresh) batch.trim() else "",
                    expiry = if (fresh) expiry else null,
                    code = code.takeUnless { it.isBlank() }?.let { ProductBarcode.normalize(it) }, rev = rev,
                ))
                // Storing the saved item turns a new-item form into an edit form on the next
                // composition: fresh becomes false, the opening stock and lot fields give way to
                // the stock line, and the delete and adjust buttons appear.
                current = saved
                // The next save from this form sends the generation just returned, not the one the
                // form was opened over.
                rev = saved.rev
                onSaved(saved)
            } catch (e: Exception) {
                err = e.message
            } finally {
                saving = false
            }
        }
    }

    Column(
        Modifier.testTag("stock_form"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Generic name and form, when known, show under the name.
        val about = listOf(generic, form).filter { !it.isBlank() }.takeIf { it.isNotEmpty() }
        // Name is the only thing required - the rest can be filled in later.
        OutlinedTextField(
            name, { name = it }, Modifier.fillMaxWidth().testTag("item_name"), label = { Text("Name") },
            supportingText = if (about == null) null else { { Text(about.joinToString(" \u00b7 ")) } },
            singleLine = true,
        )
        SmallNote(tr("Everything below is optional.", "নিচের সব ঐচ্ছিক।"))

        Text(tr("Unit", "একক"), style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            ShopStock.UNITS.forEach { u ->
                FilterChip(selected = unit == u, onClick = { unit = u }, label = { Text(u) })
            }
        }

        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // For other units the strip field is hidden. Its text is kept, but strip is null, so
            // no strip size is saved.
            if (stripBased) {
                NumField(perStrip, { perStrip = it },
                    tr("Pieces in a strip", "প্রতি পাতায় কয়টা"), "item_per_strip", Modifier.weight(1f),
                    if (strip == -1) tr("2 to 1000", "২ থেকে ১০০০") else null, 0)
            }
            NumField(perBox, { perBox = it }, tr("In a box", "প্রতি বক্সে কয়টা"), "item_per_box", Modifier.weight(1f),
                when {
                    box == -1 -> tr("1 to 10000", "১ থেকে ১০০০০")
                    // When a strip size is set, the box size counts strips, not pieces.
                    stripN != null -> tr("strips in one box", "এক বক্সে কয় পাতা")
                    else -> tr("$eachWord in one box", "এক বক্সে কয়টা $eachWord")
                }, 0)
        }

        val existing = current
        if (existing == null) {
            // Opening stock and its lot are entered only for a new item.
            NumField(qty, { qty = it },
                "${tr("Opening stock", "শুরুর স্টক")} (${packWord(shownPack, unit, stripN)})", "item_qty")
            PackChips(shownPack, unit, stripN, boxN, { pack = it }, "item_pack")
            // When one pack holds more than one, also state the opening stock in pieces.
            val eachPer = perOf(shownPack, unit, stripN, boxN) ?: 1
            // A NaN quantity is skipped so no note is worked from it.
            if (q != null && !q.isNaN() && eachPer > 1) {
                SmallNote(tr("= ", "= ") + stockWords(q * eachPer, unit, stripN, boxN))
            }
            MonthYearField(expiry, { expiry = it }, tr("Expiry (month/year)", "মেয়াদ (মাস/বছর)"), "item_expiry")
            OutlinedTextField(batch, { batch = it }, Modifier.fillMaxWidth().testTag("item_batch"),
                label = { Text("Batch") }, singleLine = true)
        } else {
            // An existing item's stock is shown here, not edited.
            Row(Modifier.testTag("item_stock"), verticalAlignment = Alignment.CenterVertically) {
                // A null quantity reads as "not counted". Zero is still shown as a stock amount.
                val here = existing.qty?.let { stockWords(it, unit, stripN, boxN) }
                    ?: tr("not counted", "গোনা নেই")
                Text("${tr("Stock: ", "স্টক: ")}$here", Modifier.weight(1f), fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge)
            }
            SmallNote(tr("Stock changes only by counting, write-off, purchase or sale.",
                "স্টক বদলায় শুধু গুনে, নষ্ট/বাদে, কেনায় বা বিক্রিতে।"))
            // Lots are shown only to staff who can count stock.
            if (StaffSession.can("count")) {
                ItemLotsSection(existing)
            }
        }

        // Cost is shown only to staff with access to the accounts.
        if (StaffSession.can("accounts")) {
            // Cost accepts up to four decimals. Price uses the field's default.
            NumField(cost, { cost = it }, tr("Cost price (per $eachWord)", "কেনা দাম (প্রতি $eachWord)"),
                "item_cost", decimals = 4)
        }
        NumField(price, { price = it }, tr("Sale price / MRP (per $eachWord)", "বিক্রি দাম / MRP (প্রতি $eachWord)"),
            "item_price")

        Text(tr("Discount", "ছাড়"), style = MaterialTheme.typography.labelLarge)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SingleChoiceSegmentedButtonRow(Modifier.width(132.dp)) {
                SegmentedButton(disc == "pct", { disc = "pct" }, SegmentedButtonDefaults.itemShape(0, 2)) { Text("%") }
                SegmentedButton(disc == "flat", { disc = "flat" }, SegmentedButtonDefaults.itemShape(1, 2)) { Text(tr("Flat", "ফ্ল্যাট")) }
            }
            OutlinedTextField(
                discV, { discV = it }, Modifier.weight(1f).testTag("item_disc"),
                placeholder = { Text("0") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )
        }
        if (sale != null && chosenDisc != null) {
            Text(tr("Sells at ", "বিক্রি হবে ") + PharmacyBooks.taka(sale), color = colors.primary,
                style = MaterialTheme.typography.bodyMedium)
        }

        NumField(lowAt, { lowAt = it }, tr("Reorder at ($eachWord)", "কত থাকলে আবার আনবেন ($eachWord)"), "item_low")
        BarcodeField(code, { code = it }, barcodeBad)
        if (belowCost) Text(tr("Sells below cost", "কেনা দামের চেয়ে কমে বিক্রি হবে"),
            Modifier.testTag("item_below"), color = colors.error, style = MaterialTheme.typography.bodyMedium)
        if (bad) Text(tr("Check the numbers", "সংখ্যাগুলো দেখে নিন"), color = colors.error,
            style = MaterialTheme.typography.bodySmall)
        ErrorText(err)

        PrimaryAction(tr("Save", "সেভ করুন"), R.drawable.ic_check_circle, { submit() },
            modifier = Modifier.fillMaxWidth().testTag("item_save"), busy = saving, enabled = name.isNotBlank() && !invalid)
        OutlinedButton(onDismiss, Modifier.fillMaxWidth().heightIn(min = 48.dp), enabled = !saving) {
            Text("Cancel")
        }
        if (existing != null) {
            HorizontalDivider(Modifier.padding(vertical = 4.dp))
            val canCount = StaffSession.can("count")
            // Both Adjust and Moves need the count permission. Moves also needs onMove to be
            // given.
            if (canCount) {
                OutlinedButton(onClick = { onAdjust(existing) },
                    Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("item_adjust"), enabled = !saving) {
                    Text("Adjust")
                }
            }
            if (onMove != null && canCount) {
                OutlinedButton(onClick = { onMove(existing) },
                    Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("item_moves"), enabled = !saving) {
                    Text("Moves")
                }
            }
            TextButton(onClick = { confirmDelete = true },
                Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("item_delete"), enabled = !saving) {
                Text("Delete", color = colors.error)
            }
        }
    }

    val shown = current
    // Deleting is only offered for an item that has been saved.
    if (confirmDelete && shown != null) {
        // Tells delete that the item still holds stock.
        val hasStock = (shown.qty ?: 0.0) > 0.0
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton({
                    // The dialog is closed before the delete starts, so a second tap cannot start
                    // another delete.
                    confirmDelete = false
                    saving = true; err = null
                    scope.launch {
                        try {
                            // The second argument is the force flag. It is true only when the item
                            // held more than zero when the dialog was built.
                            delete(shown.name, hasStock)
                            onDeleted()
                        } catch (e: Exception) {
                            err = e.message
                        } finally {
                            saving = false
                        }
                    }
                }) { Text("Delete", color = colors.error) }
            },
            dismissButton = { TextButton({ confirmDelete = false }) { Text("Cancel") } },
            title = { Text("Delete") },
            text = { Text(shown.name + "\n" + (if (hasStock) ShopStock.deleteStockText(shown.words) + "\n" else "") +
                tr("Past sales and purchases stay in the accounts.",
                    "আগের বিক্রি আর কেনা হিসাবে থেকে যাবে।")) },
        )
    }

    val left = heldStock
    if (left != null && shown != null) {
        AlertDialog(
            onDismissRequest = { heldStock = null },
            confirmButton = {
                TextButton({
                    heldStock = null
                    saving = true; err = null
                    scope.launch {
                        try {
                            delete(shown.name, true)
                            onDeleted()
                        } catch (e: Exception) {
                            err = e.message
                        } finally {
                            saving = false
                        }
                    }
                }) { Text("Delete", color = colors.error) }
            },
            dismissButton = { TextButton({ heldStock = null }) { Text("Cancel") } },
            title = { Text("Delete") },
            text = { Text(ShopStock.deleteStockText(stockWords(left, shown.unit, shown.perStrip, shown.perBox)),
                Modifier.testTag("item_has_stock")) },
        )
    }
}
