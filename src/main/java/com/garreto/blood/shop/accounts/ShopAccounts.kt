/*
 * Fetches the shop's books report from the server, turns the JSON reply into a BooksReport, and
 * formats its values for display. The screen keeps the period, the custom first and last day and
 * the all-shops scope, and reloads the report in a LaunchedEffect whenever any of them changes.
 * The filter dialog writes back all three range values at once, which starts that reload. One of
 * three parts then renders the report, and each ranked or item list shows only the first few rows
 * until the user asks for all.
 */
package com.garreto.blood.shop.accounts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.DatePickerPopup
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadingRow
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SectionTitle
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.pharmacy.PharmacyBooks
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import com.garreto.blood.core.Rules
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.str
import com.garreto.blood.shop.stock.ShopStock
import com.garreto.blood.shop.stock.stockWords
import org.json.JSONArray
import org.json.JSONObject
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.floor

/**
 * The shop's books report: fetched from the server, parsed, and turned into
 * display text.
 */

object ShopAccounts {
    /**
     * The number of rows ShownRows shows before it offers a "Show all" button.
     */
    const val FIRST = 8
    /**
     * The upper limit on the days in a custom range, counting both ends, as checked by rangeError.
     * A value of 366 lets a full leap year through.
     */
    const val MAX_RANGE_DAYS = 366

    /**
     * The preset period keys; they match the kinds of AccountsPeriod other than custom.
     */
    val PERIODS = listOf("today", "7d", "30d", "month")
    /**
     * The source keys that parse reads from bySource. A key missing from the reply still appears
     * with zero sales and 0.0 net, and keys not in this list are dropped. associateWith keeps this
     * order, so the summary lists sources in this order.
     */
    val SOURCES = listOf("counter", "rx", "online")

    // ── parsing ────────────────────────────────────────────────────────────────

    private fun JSONObject.readDouble(k: String): Double =
        if (has(k) && !isNull(k)) optDouble(k, 0.0).takeUnless { it.isNaN() } ?: 0.0 else 0.0

    /**
     * Unlike readDouble above, which falls back to 0.0, this returns null when the key is missing,
     * is JSON null or is not numeric (optDouble gives NaN). That lets callers tell "not reported"
     * apart from zero.
     */
    private fun JSONObject.readDoubleOrNull(k: String): Double? =
        if (has(k) && !isNull(k)) optDouble(k).takeUnless { it.isNaN() } else null

    /**
     * Only values that are already JSON numbers count; a numeric string gives null because the
     * cast fails. Fractions are cut off, so 3.9 becomes 3.
     */
    private fun JSONObject.readLongOrNull(k: String): Long? =
        if (has(k) && !isNull(k)) (opt(k) as? Number)?.toLong() else null

    /**
     * Works on a null array and skips entries that are not objects, so the result can be shorter
     * than the array.
     */
    private fun JSONArray?.objs(): List<JSONObject> {
        if (this == null) return emptyList()
        val out = ArrayList<JSONObject>()
        for (i in 0 until length()) optJSONObject(i)?.let(out::add)
        return out
    }

    /**
     * A missing quantity, cost, price or threshold stays null rather than 0. A blank expiry
     * becomes null, and pack sizes that are zero or missing (optInt gives 0) also become null.
     */
    private fun item(o: JSONObject): AcctItem =
        AcctItem(
            id = str(o, "id"), name = str(o, "name"), unit = str(o, "unit"),
            qty = o.readDoubleOrNull("qty"), cost = o.readDoubleOrNull("cost"),
            price = o.readDoubleOrNull("price"), lowAt = o.readDoubleOrNull("lowAt"),
            expiry = str(o, "expiry").ifBlank { null }, expDays = o.readLongOrNull("expDays"),
            perStrip = o.optInt("perStrip").takeIf { it > 0 },
            perBox = o.optInt("perBox").takeIf { it > 0 },
        )

    /**
     * The arguments are positional in the order id, name, qty, net, profit, loss, lossQty. Any
     * missing number reads as 0.0.
     */
    private fun rank(o: JSONObject): AcctRank =
        AcctRank(
            str(o, "id"), str(o, "name"), o.readDouble("qty"), o.readDouble("net"),
            o.readDouble("profit"), o.readDouble("loss"), o.readDouble("lossQty"),
        )

    /**
     * Parsing never fails on missing blocks; each absent section yields zeros, nulls or empty
     * lists. A blank period falls back to "7d".
     */
    fun parse(o: JSONObject): BooksReport {
        // Empty objects stand in for absent blocks, so every read below falls through to its
        // default.
        val totals = o.optJSONObject("totals") ?: JSONObject()
        val bySource = o.optJSONObject("bySource") ?: JSONObject()
        val stockObj = o.optJSONObject("stock") ?: JSONObject()
        // Each source maps to a pair of (sale count, net amount).
        val sources = SOURCES.associateWith { s ->
            val so = bySource.optJSONObject(s)
            (so?.optInt("n") ?: 0) to (so?.readDouble("net") ?: 0.0)
        }
        // If stockNet is absent it is derived as net minus nostockNet; for example, 1000 − 150 =
        // 850. If both are absent it stays null. writeOffBy keeps only the ShopStock.REASONS keys
        // whose amount is above 0.004.
        return BooksReport(
            period = str(o, "period").ifBlank { "7d" },
            from = str(o, "from"),
            to = str(o, "to"),
            sales = totals.optInt("sales"),
            gross = totals.readDouble("gross"),
            discount = totals.readDouble("discount"),
            net = totals.readDouble("net"),
            cost = totals.readDouble("cost"),
            profit = totals.readDouble("profit"),
            margin = totals.readDoubleOrNull("margin"),
            uncosted = totals.readDouble("uncosted"),
            writeOff = totals.readDouble("writeOff"),
            // Without netProfit, fall back to profit minus the written-off amount.
            netProfit = if (totals.has("netProfit")) totals.readDouble("netProfit")
                else totals.readDouble("profit") - totals.readDouble("writeOff"),
            countLoss = totals.readDouble("countLoss"),
            bought = totals.readDouble("bought"),
            purchases = totals.optInt("purchases"),
            bySource = sources,
            daily = o.optJSONArray("daily").objs().map { d ->
                AcctDay(str(d, "day"), d.readDouble("net"), d.readDouble("profit"), d.optInt("sales"))
            },
            topSales = o.optJSONArray("topSales").objs().map(::rank),
            topProfit = o.optJSONArray("topProfit").objs().map(::rank),
            belowCost = o.optJSONArray("belowCost").objs().map(::rank),
            stock = AcctStock(
                items = stockObj.optInt("items"), counted = stockObj.optInt("counted"),
                atCost = stockObj.readDouble("atCost"),
                atPrice = stockObj.readDouble("atPrice"),
                noCost = stockObj.optInt("noCost"), noPrice = stockObj.optInt("noPrice"),
            ),
            low = o.optJSONArray("low").objs().map(::item),
            expiring = o.optJSONArray("expiring").objs().map(::item),
            noSale = o.optJSONArray("noSale").objs().map(::item),
            nostockNet = totals.readDoubleOrNull("nostockNet"),
            nostockLines = totals.readLongOrNull("nostockLines")?.toInt(),
            stockNet = totals.readDoubleOrNull("stockNet")
                ?: totals.readDoubleOrNull("nostockNet")?.let { totals.readDouble("net") - it },
            nostock = o.optJSONObject("nostock")?.let(::nostock),
            all = o.optBoolean("all", false),
            byShop = o.optJSONArray("byShop").objs().map { s ->
                AcctShop(str(s, "id"), str(s, "name"), s.readDouble("net"), s.readDouble("profit"), s.optInt("sales"))
            },
            writeOffBy = totals.optJSONObject("writeOffBy")?.let { wb ->
                ShopStock.REASONS.associateWith { wb.readDouble(it) }.filterValues { it > 0.004 }
            } ?: emptyMap(),
            expiredSales = o.optJSONArray("expiredSales").objs().map {
                // A missing time reads as 0, because optLong returns 0.
                ExpiredSale(
                    saleId = str(it, "saleId"), idx = it.optInt("idx"), at = it.optLong("at"),
                    name = str(it, "name"), expiredQty = it.readDouble("expiredQty"),
                    staff = str(it, "staff"), net = it.readDouble("net"), shopName = str(it, "shopName"),
                )
            },
            returnLoss = totals.readDoubleOrNull("returnLoss"),
        )
    }

    /**
     * Every request goes to the same endpoint, with the action written into the given body. The
     * body object itself is changed by put.
     */
    private suspend fun call(action: String, body: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", body.put("action", action))

    /** The report for a named period. */
    suspend fun report(period: String, allShops: Boolean = false): BooksReport {
        // The named period goes in the body; scope may add the all-shops fields.
        val body = scope(allShops, JSONObject().put("period", period))
        return parse(call("books_report", body))
    }

    /** Widens the request to all shops when [allShops] is set. */
    private fun scope(allShops: Boolean, body: JSONObject): JSONObject =
        if (allShops) body.put("all", true).put("shopId", JSONObject.NULL) else body

    /** A custom range. `from`/`to` are sent as `yyyyMMdd` day keys. */
    suspend fun report(fromDay: Long, toDay: Long, allShops: Boolean = false): BooksReport {
        // Both days are converted with dayKey, so they are read as UTC dates.
        val body = JSONObject().put("from", dayKey(fromDay)).put("to", dayKey(toDay))
        return parse(call("books_report", scope(allShops, body)))
    }

    /** The UTC `yyyyMMdd` key of a time in milliseconds. */
    fun dayKey(ms: Long): String {
        // UTC is set so that a UTC-midnight time maps to its own date; for example, 0 ms gives
        // 19700101. A new formatter is made on each call.
        val format: DateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date(ms))
    }

    const val CUSTOM = "custom"

    /**
     * The day count includes both ends and uses whole-day integer division. For example, from
     * equal to to gives 0/86 400 000 + 1 = 1 day, and a span of 366 days gives 367, which is
     * rejected. It returns null only when the range is acceptable.
     */
    fun rangeError(fromDay: Long?, toDay: Long?): String? = when {
        fromDay == null || toDay == null -> tr("Pick the first and the last day", "শুরু আর শেষের দিন বাছুন")
        fromDay > toDay -> tr("The first day must come before the last", "শুরুর দিন শেষের দিনের আগে হবে")
        (toDay - fromDay) / 86_400_000L + 1 > MAX_RANGE_DAYS
            -> tr("Up to one year at a time", "একবারে এক বছর পর্যন্ত")
        else -> null
    }

    /**
     * A custom range with both days shows one date, or two dates joined by a dash. Any other case
     * shows the period label, and custom with a missing day shows "Pick dates".
     */
    fun rangeText(period: String, fromDay: Long?, toDay: Long?): String =
        if (period == CUSTOM && fromDay != null && toDay != null)
            if (fromDay == toDay) Rules.formatDate(fromDay)
            else "${Rules.formatDate(fromDay)} – ${Rules.formatDate(toDay)}"
        else period(period)

    /**
     * A negative amount is a gain and is shown with its sign flipped; for example, −12.5 becomes
     * the gain line with 12.5. When all is true, a tiny negative such as −0.003 stays on the loss
     * line.
     */
    fun returnLossLine(o: Double?, all: Boolean): Pair<String, Double>? {
        if (o == null) return null
        // Near-zero amounts are hidden unless [all] asks for them
        if (!all && abs(o) < 0.005) return null
        return if (o < -0.004)
            tr("Gain on goods returned", "মাল ফেরতে লাভ") to -o
        else
            tr("Loss on goods returned", "মাল ফেরতে ক্ষতি") to o
    }

    /**
     * Null, blank or "owner" gives the owner label. "x:Ana" gives "Ana", and a value with no ':'
     * is shown whole.
     */
    fun staffName(staff: String?): String {
        val s = (staff ?: "").trim()
        if (s == "" || s == "owner") return tr("Owner", "মালিক")
        // Only the part after the first ':' is shown
        return s.substringAfter(':', s).trim()
    }

    /**
     * Only the last four characters of the device id are appended; a blank id leaves just the
     * name.
     */
    fun staffLabel(s: NostockStaff): String {
        val name = staffName(s.staff)
        return if (s.deviceId.isBlank()) name
        else "$name · ${tr("device ", "যন্ত্র ")}${s.deviceId.takeLast(4)}"
    }

    /**
     * Items minus counted is the number of items with no quantity. Zero counts are left out, so
     * the result is empty when nothing is missing.
     */
    fun stockGaps(s: AcctStock): String {
        val parts = listOfNotNull(
            (s.items - s.counted).takeIf { it > 0 }?.let { tr("$it without qty", num(it) + "টার পরিমাণ নেই") },
            s.noCost.takeIf { it > 0 }?.let { tr("$it without cost", num(it) + "টার কেনা দাম নেই") },
            s.noPrice.takeIf { it > 0 }?.let { tr("$it without price", num(it) + "টার বিক্রি দাম নেই") },
        )
        return parts.joinToString(" · ")
    }

    /**
     * Any key not listed here, including "month", gets the "This month" label.
     */
    fun period(p: String): String = when (p) {
        "today" -> tr("Today", "আজ"); "7d" -> tr("7 days", "৭ দিন")
        "30d" -> tr("30 days", "৩০ দিন"); "custom" -> tr("Pick dates", "নিজে তারিখ বাছুন")
        else -> tr("This month", "এই মাস")
    }

    /**
     * Expects a yyyyMMdd key. "20260705" gives dd 5 and mm 7, so "5/7"; parsing as Int drops the
     * leading zeros. Shorter or non-numeric keys pass through num whole.
     */
    fun dayShort(d: String): String =
        if (d.length >= 8) d.substring(6, 8).toIntOrNull()?.let { dd ->
            d.substring(4, 6).toIntOrNull()?.let { mm -> num("$dd/$mm") } ?: num(d)
        } ?: num(d) else num(d)

    /**
     * Whole percentages drop the decimals, so 25.0 gives "25%" and 12.34 gives "12.3%". Locale.US
     * keeps '.' as the decimal mark.
     */
    fun marginText(m: Double): String =
        num(if (m == floor(m)) m.toLong().toString() else "%.1f".format(Locale.US, m)) + "%"

    /**
     * Indexed by month − 1; expiryText only reaches them with months 1 to 12.
     */
    private val EN_MONTHS = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    private val BN_MONTHS = listOf("জানু", "ফেব্রু", "মার্চ", "এপ্রিল", "মে", "জুন", "জুলাই", "আগস্ট", "সেপ্টে", "অক্টো", "নভে", "ডিসে")

    /** "2026-07" → Jul 2026. Without a valid month only the year is shown; a value
     *  that doesn't start with a year passes through. */
    fun expiryText(raw: String?): String {
        if (raw.isNullOrBlank()) return ""
        val parts = raw.split("-")
        val year = parts.getOrNull(0)?.toIntOrNull() ?: return raw
        val month = parts.getOrNull(1)?.toIntOrNull()?.takeIf { it in 1..12 } ?: return num(year)
        return tr(EN_MONTHS[month - 1], BN_MONTHS[month - 1]) + " " + num(year)
    }

    /**
     * "pcs" and "piece" share one label, and any unknown unit gives an empty string.
     */
    fun unitText(u: String): String = when (u) {
        "strip" -> tr("strip", "পাতা"); "box" -> tr("box", "বক্স")
        "bottle" -> tr("bottle", "বোতল"); "tube" -> tr("tube", "টিউব")
        "sachet" -> tr("sachet", "স্যাশে"); "vial" -> tr("vial", "\u09ad\u09be\u09af\u09bc\u09be\u09b2")
        "pcs", "piece" -> tr("pcs", "পিস"); "other" -> tr("other", "অন্য")
        else -> ""
    }

    /** The item's quantity in words, with its unit and pack sizes. */
    fun qtyUnit(i: AcctItem): String = stockWords(i.qty, i.unit, i.perStrip, i.perBox)

    /** Parses the nostock block of a report. */
    fun nostock(o: JSONObject): NostockSummary = NostockSummary(
        pending = o.optInt("pending"), pendingNet = o.readDoubleOrNull("pendingNet"),
        byStaff = o.optJSONArray("byStaff").objs().map {
            // The arguments are positional in the order staff, deviceId, sales, lines, net.
            NostockStaff(str(it, "staff"), str(it, "deviceId"), it.optInt("sales"), it.optInt("lines"), it.readDouble("net"))
        },
        lines = o.readLongOrNull("lines")?.toInt(), net = o.readDoubleOrNull("net"),
    )
}

/** The report periods a filter offers; [label] is the period's name. */
enum class AccountsPeriod(val kind: String) {
    /**
     * Each kind is the string that ShopAccounts.period and report accept.
     */
    TODAY("today"), WEEK("7d"), MONTH30("30d"), MONTH("month"), CUSTOM(ShopAccounts.CUSTOM);

    /**
     * Computed on each read, not stored.
     */
    val label: String get() = ShopAccounts.period(kind)
}

/**
 * Picks a report period: a preset applies at once; "custom" asks for the first and last day,
 * checked by [ShopAccounts.rangeError]. [onApply] gets the period, then the two days.
 */
@Composable
fun AccountsFilterDialog(
    preset: String,
    from: Long?,
    to: Long?,
    onDismiss: () -> Unit,
    allowCustom: Boolean = true,
    onApply: (String, Long?, Long?) -> Unit,
) {
    // remember has no keys, so these start from the arguments only the first time the dialog
    // enters composition. pick holds the chosen kind, err the shown message, and a and b the first
    // and last day.
    val pick = remember { mutableStateOf(preset) }
    val err = remember { mutableStateOf("") }
    val a = remember { mutableStateOf(from) }
    val b = remember { mutableStateOf(to) }
    // 0 means no date picker is open, 1 edits the first day, and any other value edits the last
    // day.
    val picking = remember { mutableIntStateOf(0) }
    // Used both as the picker's default day and as its latest allowed day.
    val today = Rules.todayUtcMidnight()
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            if (pick.value == ShopAccounts.CUSTOM) TextButton({
                val e = ShopAccounts.rangeError(a.value, b.value)
                // An invalid range only shows the message, and the dialog stays open.
                if (e != null) err.value = e else onApply(ShopAccounts.CUSTOM, a.value, b.value)
            }, Modifier.testTag("acct_apply")) { Text(tr("Show", "দেখুন")) }
        },
        dismissButton = { TextButton(onDismiss) { Text(tr("Cancel", "বাদ দিন")) } },
        text = {
            AccountsFilterDialogLambda3(allowCustom, { _, _, p ->
                if (p == AccountsPeriod.CUSTOM) pick.value = p.kind else if (p != null) onApply(p.kind, null, null)
            }, today, pick, err, a, b, picking)()
        },
    )
    // The picker is drawn outside the AlertDialog, on top of it.
    if (picking.intValue != 0) {
        val first = picking.intValue == 1
        // Picking a day stores it, clears any range error and closes the picker; dismissing it
        // only closes it.
        DatePickerPopup(
            initial = (if (first) a.value else b.value) ?: today,
            onPicked = { if (first) a.value = it else b.value = it; err.value = ""; picking.intValue = 0 },
            onDismiss = { picking.intValue = 0 },
            maxDate = today,
        )
    }
}

/** Ranked items: name and [value]; [sub] adds a second line. The first [ShopAccounts.FIRST] show until "Show all". */
@Composable
fun RankRows(list: List<AcctRank>, value: (AcctRank) -> String, sub: ((AcctRank) -> String)? = null, bad: Boolean = false) {
    // The hint line is empty when sub is null.
    ShownRows(list) { r ->
        AcctRow(r.name, value(r), sub?.invoke(r).orEmpty(), bad)
    }
}

/** Stock items: name and [detail], with a [note] beside it; [warn] colours the note. */
@Composable
fun ItemRows(list: List<AcctItem>, detail: (AcctItem) -> String, note: (AcctItem) -> String, warn: Boolean = false) {
    ShownRows(list) { i ->
        AcctRow(i.name, note(i), detail(i), warn)
    }
}

/**
 * remember(list) resets the expansion whenever a different list instance arrives, so a new report
 * starts collapsed again.
 */
@Composable
private fun <T> ShownRows(list: List<T>, row: @Composable (T) -> Unit) {
    var all by remember(list) { mutableStateOf(false) }
    if (list.isEmpty()) Text(tr("Nothing here", "কিছু নেই"), color = MaterialTheme.colorScheme.onSurfaceVariant)
    (if (all) list else list.take(ShopAccounts.FIRST)).forEach { row(it) }
    // The button appears only when the list has more than FIRST rows; for example, 12 rows shows 8
    // rows and "Show all (12)".
    if (!all && list.size > ShopAccounts.FIRST) TextButton({ all = true }) {
        Text(tr("Show all (${list.size})", "সব দেখুন (${num(list.size)})"))
    }
}

/**
 * The label and hint column takes the remaining width, so the value stays at the right edge. bad
 * colours the value with the error colour.
 */
@Composable
private fun AcctRow(label: String, value: String, hint: String = "", bad: Boolean = false) {
    Row(Modifier.fillMaxWidth().heightIn(min = 32.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Column(Modifier.weight(1f)) {
            Text(label)
            if (hint.isNotBlank()) Text(hint, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Text(value, fontWeight = FontWeight.SemiBold, color = if (bad) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface)
    }
}

/**
 * The shop's accounts for a period: [sub] "summary" (totals, sources, days, shops, items sold
 * from no stock), "products" (best sellers, profit, below cost) or "stock" (stock value, low,
 * expiring, not selling).
 */
@Composable
fun ShopAccountsScreen(sub: String, bizId: String) {
    // Saveable state keyed by bizId: it survives configuration changes and resets to "7d", no
    // range and one shop when the business changes.
    val period = rememberSaveable(bizId) { mutableStateOf("7d") }
    val from = rememberSaveable(bizId) { mutableStateOf<Long?>(null) }
    val to = rememberSaveable(bizId) { mutableStateOf<Long?>(null) }
    val allShops = rememberSaveable(bizId) { mutableStateOf(false) }
    // Not saveable, so it is fetched again after recreation. Changing bizId clears it, so the
    // loading row shows.
    var report by remember(bizId) { mutableStateOf<BooksReport?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    var showFilter by remember { mutableStateOf(false) }
    // Any change of key cancels the running load and starts a new one.
    LaunchedEffect(bizId, period.value, from.value, to.value, allShops.value, reload) {
        // Only the error is cleared. The previous report stays on screen until the new one
        // arrives, and it is replaced only on success.
        error = null
        try {
            val f = from.value
            val t = to.value
            // The range form is used only for custom with both days set; every other case asks by
            // period name.
            report = if (period.value == ShopAccounts.CUSTOM && f != null && t != null) ShopAccounts.report(f, t, allShops.value)
            else ShopAccounts.report(period.value, allShops.value)
        } catch (e: Throwable) {
            // Cancellation from a restart is rethrown so the old load stops. A timeout is shown as
            // an error with a retry.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            error = e.userText()
        }
    }
    Column(Modifier.fillMaxWidth().testTag("shop_accounts"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton({ showFilter = true }, Modifier.heightIn(min = 48.dp).testTag("acct_filter")) {
                RangeFilterButtonContent(period, from, to).run { Content() }
            }
            ScopeFilterChips(allShops.value, allShops).run { Content() }
        }
        if (error != null) {
            ErrorText(error)
            // Bumping reload changes an effect key, which runs the load again.
            TextButton({ reload++ }) { Text(tr("Try again", "আবার চেষ্টা করুন")) }
        }
        val r = report
        // With no report yet, the loading row shows only while there is no error, and nothing
        // below is drawn.
        if (r == null) { if (error == null) LoadingRow(); return@Column }
        when (sub) {
            "products" -> ProductsPart(r)
            "stock" -> StockPart(r)
            else -> SummaryPart(r)
        }
    }
    // Applying sets period, from and to together and closes the dialog. The changed values restart
    // the LaunchedEffect.
    if (showFilter) AccountsFilterDialog(period.value, from.value, to.value, { showFilter = false }) { p, f, t ->
        showFilter = false
        period.value = p; from.value = f; to.value = t
    }
}

/**
 * Every amount in the parts below is formatted through PharmacyBooks.taka.
 */
private fun taka(v: Double) = PharmacyBooks.taka(v)

@Composable
private fun ColumnScope.SummaryPart(r: BooksReport) {
    // Without a from day, rangeText with null days always gives the period label. Otherwise the
    // title is the short from and to days, such as "1/7 – 7/7".
    SectionTitle(ShopAccounts.rangeText(r.period, null, null).takeIf { r.from.isBlank() } ?: "${ShopAccounts.dayShort(r.from)} – ${ShopAccounts.dayShort(r.to)}")
    AcctRow(tr("Sales", "বিক্রি"), num(r.sales))
    // The 0.004 thresholds here and below hide amounts that round to zero at two decimals.
    AcctRow(tr("Sold (after discount)", "বিক্রি (ছাড়ের পরে)"), taka(r.net), if (r.discount > 0.004) tr("discount ", "ছাড় ") + taka(r.discount) else "")
    AcctRow(tr("Profit", "লাভ"), taka(r.profit), r.margin?.let { tr("margin ", "মার্জিন ") + ShopAccounts.marginText(it) } ?: "")
    if (r.uncosted > 0.004) AcctRow(tr("Sold without a buying price", "কেনা দাম ছাড়া বিক্রি"), taka(r.uncosted))
    // Reason keys are shown as they come from the report, each followed by its amount.
    if (r.writeOff > 0.004) AcctRow(tr("Written off", "বাদ দেওয়া মাল"), taka(r.writeOff),
        r.writeOffBy.entries.joinToString(" · ") { (k, v) -> "$k ${taka(v)}" }, true)
    if (r.countLoss > 0.004) AcctRow(tr("Short at counting", "গোনায় কম"), taka(r.countLoss), bad = true)
    // Passing false hides return amounts whose size is under 0.005.
    ShopAccounts.returnLossLine(r.returnLoss, false)?.let { (label, v) -> AcctRow(label, taka(v)) }
    // The line is shown in the error colour only when net profit is below zero.
    AcctRow(tr("Net profit", "নিট লাভ"), taka(r.netProfit), bad = r.netProfit < 0)
    AcctRow(tr("Bought", "কেনা"), taka(r.bought), tr("${r.purchases} purchases", "${num(r.purchases)}টা কেনা"))
    r.stockNet?.let { AcctRow(tr("From stock", "স্টক থেকে"), taka(it)) }
    r.nostockNet?.let { AcctRow(tr("Not from stock", "স্টকের বাইরে"), taka(it), r.nostockLines?.let { n -> tr("$n lines", "${num(n)} লাইন") } ?: "") }
    SectionTitle(tr("By source", "কোথা থেকে"))
    // Sources appear in SOURCES order, including ones with no sales.
    for ((s, v) in r.bySource) AcctRow(PharmacyBooks.sourceText(s), taka(v.second), tr("${v.first} sales", "${num(v.first)}টা বিক্রি"))
    if (r.daily.isNotEmpty()) {
        SectionTitle(tr("By day", "দিন অনুযায়ী"))
        for (d in r.daily) AcctRow(ShopAccounts.dayShort(d.day), taka(d.net), tr("profit ", "লাভ ") + taka(d.profit))
    }
    // The per-shop breakdown appears only in the all-shops report, and only if it has rows.
    if (r.all && r.byShop.isNotEmpty()) {
        SectionTitle(tr("By shop", "দোকান অনুযায়ী"))
        for (s in r.byShop) AcctRow(s.name, taka(s.net), tr("profit ", "লাভ ") + taka(s.profit))
    }
    // This section exists only when the reply carried a nostock block.
    r.nostock?.let { n ->
        SectionTitle(tr("Sold from no stock", "স্টক ছাড়া বিক্রি"))
        AcctRow(tr("Waiting to be checked", "যাচাই বাকি"), num(n.pending), n.pendingNet?.let(::taka) ?: "")
        for (st in n.byStaff) AcctRow(ShopAccounts.staffLabel(st), taka(st.net), tr("${st.lines} lines", "${num(st.lines)} লাইন"))
    }
}

@Composable
private fun ColumnScope.ProductsPart(r: BooksReport) {
    SectionTitle(tr("Best selling", "সবচেয়ে বেশি বিক্রি"))
    ShopAccountsContentLambda5(r).run { invoke() }
    SectionTitle(tr("Most profit", "সবচেয়ে বেশি লাভ"))
    ProfitRankRows(r).run { Content() }
    SectionTitle(tr("Sold below cost", "কেনা দামের নিচে বিক্রি"))
    LossRankRows(r).run { Content() }
    // Expired sales are listed only when present, and each row is always marked bad.
    if (r.expiredSales.isNotEmpty()) {
        SectionTitle(tr("Expired stock sold", "মেয়াদ শেষ মাল বিক্রি"))
        for (e in r.expiredSales) AcctRow(e.name, taka(e.net), ShopAccounts.staffName(e.staff) + " · " + PharmacyBooks.qty(e.expiredQty), true)
    }
}

@Composable
private fun ColumnScope.StockPart(r: BooksReport) {
    SectionTitle(tr("Stock value", "স্টকের দাম"))
    AcctRow(tr("At buying price", "কেনা দামে"), taka(r.stock.atCost))
    // The hint lists any items lacking a quantity, cost or price, which those stock values cannot
    // include.
    AcctRow(tr("At selling price", "বিক্রি দামে"), taka(r.stock.atPrice), ShopAccounts.stockGaps(r.stock))
    SectionTitle(tr("Low stock", "স্টক কম"))
    ShopAccountsContentLambda10(r).run { invoke() }
    SectionTitle(tr("Expiring", "মেয়াদ শেষ হচ্ছে"))
    ShopAccountsContentLambda11(r).run { invoke() }
    SectionTitle(tr("Not selling", "বিক্রি হচ্ছে না"))
    ShopAccountsContentLambda12(r).run { invoke() }
}
