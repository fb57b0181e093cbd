/*
 * Supplies the lab stock screens' user-facing phrases, each picked by tr from an English and a
 * Bangla form, along with formatters for quantities, days, expiry months, money and timestamps
 * that hand the real formatting to ShopStock, PharmacyBooks and InvoiceText. The lists KINDS,
 * UNITS, METHODS and MOVE_KINDS hold the stored keys, and kind, unitWord, unitName, method,
 * moveKind and kindChip turn those keys back into labels, with a fallback branch for any key they
 * do not name. The object keeps no mutable state, and the phrase functions call tr on every call,
 * so no text is cached across a language switch.
 */
package com.garreto.blood.labstock

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.pharmacy.PharmacyBooks
import com.garreto.blood.shop.stock.ShopStock

/** The phrases of the lab stock screens, in English and Bangla. */
object LabStockText {

    /**
     * Stored kind keys; kind() names reagent, kit, tube and syringe, while "other" and any key not
     * in this list fall to its Other label.
     */
    val KINDS = listOf("reagent", "kit", "tube", "syringe", "other")
    /**
     * Stored unit keys; unitWord has a word for seven of them, and for "other" it returns an empty
     * string, so qty then prints the bare number while unitName shows Other.
     */
    val UNITS = listOf("piece", "box", "pack", "bottle", "vial", "ml", "test", "other")
    /**
     * Payment method keys read by method(); in Bangla the nagad label carries an added parenthesis
     * so that it does not read the same as the cash label.
     */
    val METHODS = listOf("cash", "bkash", "nagad", "bank", "other")
    /**
     * Move keys; moveKind and kindChip name "use" and "writeoff" explicitly, and "count" reaches
     * them through their else branch, as any unlisted key would.
     */
    val MOVE_KINDS = listOf("use", "writeoff", "count")

    /** The undo window: one week. */
    const val UNDO_MS = 7L * 24 * 60 * 60 * 1000

    fun goods() = tr("Goods", "মাল")
    fun purchasesButton() = tr("Purchases", "কেনাগুলো")
    fun newGoods() = tr("New goods", "নতুন মাল")
    fun newPurchase() = tr("New purchase", "নতুন কেনা")
    fun noMatch() = tr("No match", "মেলেনি")
    fun noGoods() = tr("No goods yet", "এখনো কোনো মাল নেই")
    fun noGoodsNote() = tr(
        "Reagents, kits, tubes, syringes — keep the lab's own goods here.",
        "রিএজেন্ট, কিট, টিউব, সিরিঞ্জ — ল্যাবের নিজের মাল এখানে রাখুন।")

    fun noSuppliers() = tr("No suppliers yet", "এখনো কোনো সাপ্লায়ার নেই")
    fun noSuppliersNote() = tr(
        "Add the companies you buy from.",
        "যাদের কাছ থেকে মাল কেনেন, তাদের যোগ করুন।")
    fun addSupplier() = tr("Add supplier", "সাপ্লায়ার যোগ করুন")
    fun editSupplier() = tr("Edit supplier", "সাপ্লায়ার বদলান")
    fun removeSupplier() = tr("Remove", "মুছুন")
    fun removeSupplierAsk() = tr("Remove this supplier?", "এই সাপ্লায়ার মুছবেন?")
    fun removeSupplierText() =
        tr("Purchases already written stay as they are.",
            "আগে লেখা কেনা যেমন আছে তেমনই থাকবে।")

    fun name() = tr("Name", "নাম")
    fun kindLabel() = tr("Kind", "ধরন")
    fun unitLabel() = tr("Unit", "একক")
    fun lowMarkField() = tr("Low mark (optional)", "কম মার্ক (ঐচ্ছিক)")
    fun lowMarkHelp() = tr(
        "At or below this it shows in Short",
        "এর সমান বা কম হলে ঘাটতিতে দেখাবে")
    fun phoneOptional() = tr("Phone (optional)", "ফোন (ঐচ্ছিক)")
    fun addressOptional() = tr("Address (optional)", "ঠিকানা (ঐচ্ছিক)")

    fun all() = tr("All", "সব")
    fun low() = tr("Low", "কম")
    fun inStock(w: String) = tr("In stock: $w", "হাতে আছে: $w")
    fun expiring() = tr("Expiring", "মেয়াদ শেষ হচ্ছে")
    fun expired() = tr("Expired", "মেয়াদ শেষ")
    fun noLots() = tr("No lots yet", "এখনো কোনো লট নেই")
    fun stockCost() = tr("Stock cost", "স্টকের খরচ")

    /** A lot's quantity and how much the lot came in with, on one line. */
    fun lotQty(q: String, first: String) =
        tr("$q (of $first)", "$q (${first}-এর মধ্যে)")
    fun totalLine(tk: String) = tr("Total: $tk", "মোট: $tk")
    fun moneyPaid() = tr("Money paid", "দেওয়া টাকা")
    fun keptDue() = tr("Kept due", "বাকি রাখলাম")
    fun stockValue(tk: String) = tr("Stock value: $tk", "স্টকের দাম: $tk")
    fun inExpired(w: String) = tr("In expired lots: $w", "মেয়াদ শেষ লটে: $w")
    fun endsSoon() = tr("Ends soon", "শিগগির শেষ")
    fun expiringGroup() = tr("Expiry near or passed", "মেয়াদ শেষ হচ্ছে বা শেষ")
    fun expiringLine(name: String, qty: String, month: String) =
        tr("$name · $qty · Expiry $month", "$name · $qty · মেয়াদ $month")
    fun expiryLine(m: String) = tr("Expiry: $m", "মেয়াদ: $m")
    fun lowGroup() = tr("Low or none left", "কম বা শেষ")
    fun lowMark(w: String) =
        tr("Low mark: $w", "কম মার্ক: $w")
    fun outOfStock() = tr("Out of stock", "স্টকে নেই")
    fun nothingShort() = tr(
        "Nothing is short and nothing is expiring",
        "কিছু কম নেই, মেয়াদও শেষ হচ্ছে না")

    fun lotsTitle() = tr("Lots and expiry", "লট আর মেয়াদ")
    fun movesTitle() = tr("Moves", "আসা-যাওয়া")
    fun findGoods() = tr("Find goods", "মাল খুঁজুন")
    fun nothingWritten() = tr("Nothing written yet", "এখনো কিছু লেখা হয়নি")
    fun writeOff() = tr("Write off", "নষ্ট বাদ দিন")
    fun writeUse() = tr("Write use", "ব্যবহার লিখুন")
    fun editGoods() = tr("Edit goods", "মাল বদলান")
    fun edit() = tr("Edit", "বদলান")
    fun removeGoods() = tr("Remove", "সরান")
    fun removeGoodsAsk() = tr("Remove these goods?", "এই মাল তালিকা থেকে সরাবেন?")
    fun removeGoodsText() = tr(
        "What was bought and used stays in the history.",
        "আগের কেনা আর ব্যবহার খাতায় থেকে যাবে।")

    /**
     * Builds a picker label as "expiry month · quantity"; with unit "box" and qty 12.0 the right
     * side is PharmacyBooks' text for 12 followed by " box" in English.
     */
    fun lotChoice(l: StockLot, unit: String): String {
        // A lot with a null expiry shows the noExpiry phrase instead of handing null to month().
        val s = l.expiry?.let { month(it) } ?: noExpiry()
        return "$s · ${qty(l.qty, unit)}"
    }
    fun writeOffSave() = tr("Write off", "বাদ দিন")
    fun countNote() = tr(
        "A count is corrected by counting again.",
        "গোনা ঠিক করতে আবার গুনুন।")
    fun correctByCount() = tr("Correct by count", "গুনে ঠিক করুন")
    fun addCounted() = tr("Add counted stock", "গুনে যোগ করুন")
    fun countNewLine() = tr(
        "Goods you have without a purchase (the stock you start with).",
        "কেনা ছাড়া হাতে থাকা মাল (শুরুর স্টক)।")

    fun writtenBy(n: String) = tr("Written by $n", "লিখেছেন: $n")

    /** A yyyyMMdd key reads as the shop stock's day text; any other key is shown as it is. */
    fun day(key: String): String {
        // Only an eight-character all-digit key is treated as yyyyMMdd, and hyphens are inserted
        // after the fourth and sixth characters, so "12345678" becomes "1234-56-78" before
        // ShopStock.dayText reads it; isDigit accepts any Unicode decimal digit, not just ASCII.
        if (key.length == 8 && key.all { it.isDigit() }) {
            return ShopStock.dayText("${key.substring(0, 4)}-${key.substring(4, 6)}-${key.substring(6, 8)}")
        }
        // Keys of another length or with any non-digit, such as one already hyphenated, are shown
        // unchanged.
        return key
    }

    fun buy() = tr("Buy", "কিনুন")
    /**
     * The English form prints the line count as a plain Int, while the Bangla form passes it
     * through num first; neither form changes the word for a count of one.
     */
    fun buyRowLine(day: String, lines: Int, total: String) =
        tr("$day · $lines goods · $total",
            "$day · ${num(lines)}টা মাল · $total")
    fun due() = tr("Due", "বাকি")
    fun paid() = tr("Paid", "দেওয়া")
    fun purchasesFrom(n: String) = tr("Purchases from $n", "$n-এর কাছ থেকে কেনা")
    /**
     * As in buyRowLine, only the Bangla form runs the count through num.
     */
    fun nPurchases(n: Int) = tr("$n purchases", "${num(n)} বার কেনা")
    fun lastPurchase(d: String) = tr("Last purchase $d", "শেষ কেনা $d")
    fun nothingBought() = tr("Nothing bought yet", "এখনো কিছু কেনা হয়নি")
    fun noPurchases() = tr("No purchases yet", "এখনো কিছু কেনা হয়নি")
    fun fromPurchase() = tr("From a purchase", "কেনা থেকে")

    fun total() = tr("Total", "মোট")
    fun paidAtPurchase() = tr("Paid at purchase", "কেনার সময় দিলেন")
    fun amount() = tr("Amount", "টাকার পরিমাণ")
    fun how() = tr("How", "কীভাবে")
    fun howMuch() = tr("How much", "কতটা")
    fun iPaid() = tr("I paid", "টাকা দিলাম")
    fun paidInFull() = tr("Paid in full", "পুরো দিলাম")
    fun dueNeedsName() = tr(
        "A due needs the supplier's name.",
        "বাকি রাখতে সাপ্লায়ারের নাম লাগবে।")
    fun dueTag(tk: String) = tr("Due $tk", "বাকি $tk")
    fun advance() = tr("Advance", "অগ্রিম")
    fun advanceTag(tk: String) = tr("Advance $tk", "অগ্রিম $tk")
    fun paidNow() = tr("Paid now", "এখন দিলাম")
    fun paidSoFar() = tr("Paid so far", "এ পর্যন্ত দেওয়া")
    fun dueNow(tk: String) = tr("Due now: $tk", "এখন বাকি: $tk")
    fun payTo(n: String) = tr("To $n", "$n-কে")

    fun addLine() = tr("Add a line", "আরেকটা লাইন")
    fun byGoods() = tr("By goods", "মাল ধরে")

    fun notInList() = tr("Not in your list", "তালিকায় নেই")
    fun costEachOptional() = tr("Cost each (optional)", "কেনা দাম, প্রতিটা (ঐচ্ছিক)")
    fun lineCost(each: String, cost: String) = tr("$each each · $cost", "প্রতিটা $each · $cost")
    fun removeLine() = tr("Remove line", "লাইন সরান")
    fun addToList() = tr("Add to the list", "তালিকায় যোগ করুন")
    fun savePurchase() = tr("Save the purchase", "কেনা সেভ করুন")
    fun noteOptional() = tr("Note (optional)", "নোট (ঐচ্ছিক)")
    fun expiryOptional() = tr("Expiry (optional)", "মেয়াদ (ঐচ্ছিক)")

    fun supplierOptional() = tr("Supplier (optional)", "সাপ্লায়ার (ঐচ্ছিক)")
    fun addGoodsFirst() = tr("Add goods in Stock first.",
        "আগে স্টক-এ মাল যোগ করুন।")

    fun save() = tr("Save", "সেভ করুন")
    fun retry() = tr("Try again", "আবার চেষ্টা করুন")
    fun saved() = tr("Saved", "সেভ হয়েছে")
    fun cancel() = tr("Cancel", "বাতিল")
    fun nothingChanged() = tr("Nothing changed", "কিছু বদলায়নি")
    fun showAll() = tr("Show all", "সব দেখুন")
    fun older() = tr("Older", "আরও পুরোনো")

    fun bought() = tr("Bought", "কেনা")
    fun used() = tr("Used", "ব্যবহারে গেছে")

    fun reasonOptional() = tr("Reason (optional)", "কারণ (ঐচ্ছিক)")

    fun nowInLot(w: String) = tr("Now in this lot: $w", "এখন এই লটে: $w")
    fun costEach(tk: String) = tr("Cost: $tk each", "কেনা দাম: প্রতিটা $tk")

    fun foundByCount() = tr("Found by counting", "গুনে পাওয়া")
    fun expiredFirst() = tr("Expired lots first", "আগে মেয়াদ শেষ লট")
    fun howManyFound() = tr("How many you found", "গুনে কত পেলেন")

    fun noSupplier() = tr("No supplier", "সাপ্লায়ার ছাড়া")
    fun fromWhichLot() = tr("From which lot", "কোন লট থেকে")

    fun takeBack() = tr("Take back", "বাদ দিন")
    fun takeBackAsk() = tr("Take back this entry?", "এই লেখা বাদ দেবেন?")
    fun takeBackText() = tr("The goods go back to their lots.", "মাল আগের লটে ফিরে যাবে।")
    fun takeBackPurchase() = tr("Take back this purchase", "এই কেনা বাদ দিন")
    fun takeBackPurchaseAsk() = tr("Take back this purchase?", "এই কেনা বাদ দেবেন?")
    fun takeBackPurchaseText() =
        tr("Its goods leave the stock. Only while none of them was used or counted.",
            "এর মাল স্টক থেকে বাদ যাবে। মাল ব্যবহার বা গোনা না হলে তবেই।")
    fun moveCost(tk: String) = tr("Cost $tk", "খরচ $tk")

    /**
     * Chip label for filtering moves; it differs from moveKind only in the plural "Counts" for the
     * else branch.
     */
    fun kindChip(k: String) = when (k) {
        "use" -> tr("Use", "ব্যবহার")
        "writeoff" -> tr("Written off", "নষ্ট বাদ")
        else -> tr("Counts", "গোনা")
    }
    fun writtenOff() = tr("Written off", "নষ্ট বাদ")

    /**
     * Per-move label; "count" and any unknown move key both read as Count.
     */
    fun moveKind(k: String) = when (k) {
        "use" -> tr("Use", "ব্যবহার")
        "writeoff" -> tr("Written off", "নষ্ট বাদ")
        else -> tr("Count", "গোনা")
    }

    /** Signed quantity, day and writer of a move; a blank writer is left out. */
    fun moveLine(m: StockMove, unit: String?) =
        listOfNotNull(signedQty(m.qty, unit), day(m.day), m.by?.takeIf { !it.isBlank() })
            .joinToString(" · ")

    /**
     * The used cost is always shown, and the written-off part is appended only when writeOffCost
     * is above zero; usedCost 150 with writeOffCost 20 gives money(150) + " · written off " +
     * money(20) in English, while writeOffCost 0 leaves just money(150).
     */
    fun reportRow(i: StockReportItem) =
        money(i.usedCost) +
            if (i.writeOffCost > 0.0) tr(" · written off ", " · নষ্ট ") + money(i.writeOffCost) else ""

    fun noExpiry() = tr("No expiry date", "মেয়াদ লেখা নেই")

    /**
     * The sign is split off and the absolute value is handed to PharmacyBooks.qty, so a negative
     * shows the typographic minus "−" rather than whatever that formatter would print; qty(-3.0,
     * "vial") gives "−" + PharmacyBooks.qty(3.0) + " vial".
     */
    fun qty(n: Double, unit: String?): String {
        // -0.0 < 0 is false, so a negative zero is printed without a sign.
        val neg = n < 0
        val body = PharmacyBooks.qty(kotlin.math.abs(n))
        // A null unit, or one unitWord does not name, yields an empty word, and the check below
        // then adds no trailing space.
        val word = unit?.let(::unitWord).orEmpty()
        return buildString {
            if (neg) append("−")
            append(body)
            if (word.isNotEmpty()) { append(" "); append(word) }
        }
    }
    /**
     * Only strictly positive values get "+"; zero stays unsigned and negatives get their "−" from
     * qty, so +5, 0 and −5 read as "+5", "0" and "−5" before the unit.
     */
    fun signedQty(n: Double, unit: String?) =
        "${if (n > 0) "+" else ""}${qty(n, unit)}"
    /**
     * English uses the abbreviation "pcs" for piece and the plural "tests" for test whatever the
     * amount; "other" and unknown keys return an empty string, which qty relies on to omit the
     * unit.
     */
    fun unitWord(u: String) = when (u) {
        "bottle" -> tr("bottle", "বোতল")
        "ml" -> tr("ml", "মিলি")
        "box" -> tr("box", "বক্স")
        "pack" -> tr("pack", "প্যাকেট")
        "test" -> tr("tests", "পরীক্ষা")
        "vial" -> tr("vial", "ভায়াল")
        "piece" -> tr("pcs", "পিস")
        else -> ""
    }

    /**
     * Differs from dateTime only by the false passed as the third argument to
     * InvoiceText.dateTime; both read the current language through isBangla at call time.
     */
    fun date(ms: Long) = InvoiceText.dateTime(ms, isBangla(), false)
    fun dateTime(ms: Long) = InvoiceText.dateTime(ms, isBangla())

    /**
     * The month and year of an expiry, as ShopStock.expiryText writes them.
     */
    fun month(s: String?): String = ShopStock.expiryText(s)

    /**
     * All money text in these screens goes through PharmacyBooks.taka, so amounts match the
     * pharmacy books' format.
     */
    fun money(d: Double) = PharmacyBooks.taka(d)

    /**
     * "other" and any unlisted method key fall to the Other label.
     */
    fun method(m: String) = when (m) {
        "bank" -> tr("Bank", "ব্যাংক")
        "cash" -> tr("Cash", "নগদ")
        "bkash" -> tr("bKash", "বিকাশ")
        "nagad" -> tr("Nagad", "নগদ (মোবাইল)")
        else -> tr("Other", "অন্যান্য")
    }

    fun removePay() = tr("Remove", "বাদ দিন")
    fun removePayAsk() = tr("Remove this payment?", "এই দেওয়া টাকা বাদ দেবেন?")
    fun removePayText() = tr("Only if it was written by mistake.",
        "শুধু ভুল করে লেখা হলে।")

    fun nothingPaid() = tr("Nothing paid yet", "এখনো কিছু দেওয়া হয়নি")

    /**
     * "other" and any key outside the four named kinds read as Other.
     */
    fun kind(k: String) = when (k) {
        "syringe" -> tr("Syringe", "সিরিঞ্জ")
        "kit" -> tr("Kit", "কিট")
        "tube" -> tr("Tube", "টিউব")
        "reagent" -> tr("Reagent", "রিএজেন্ট")
        else -> tr("Other", "অন্যান্য")
    }
    /**
     * The UNITS check makes unknown keys show Other as well; calling unitWord directly would give
     * them an empty label.
     */
    fun unitName(u: String) = if (u in UNITS && u != "other") unitWord(u) else tr("Other", "অন্যান্য")
}
