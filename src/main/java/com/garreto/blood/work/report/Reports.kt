/*
 * Renders account reports as tiles, rows and daily charts for ambulances, blood banks, chambers,
 * labs and home services, with the sub tab string choosing what each shows. Each Accounts entry
 * point picks a ReportScreen report name and options, then draws the JSONObject that screen hands
 * to its content lambda. Some tabs also start a LaunchedEffect load for a rating tile or for
 * driver averages, kept in remembered state and passed into the content on recomposition. A failed
 * or timed-out load leaves that state unset, and any other cancellation is rethrown. Driver rows
 * are paired with rating averages through avgOf, which lets each average be used at most once.
 */
package com.garreto.blood.work.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.ambulance.Ambulances
import com.garreto.blood.ambulance.DriverAvg
import com.garreto.blood.ambulance.DriverRatingText
import com.garreto.blood.ambulance.DriverRatingsApi
import com.garreto.blood.ambulance.MiniBars
import com.garreto.blood.blood.BankStockLog
import com.garreto.blood.core.Features
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.labstock.LabStockCostPart
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.info.ReviewsApi
import com.garreto.blood.work.report.ReportViews.minutes
import com.garreto.blood.work.report.ReportViews.n
import com.garreto.blood.work.report.ReportViews.objs
import com.garreto.blood.work.report.ReportViews.receipts
import com.garreto.blood.work.report.ReportViews.tk
import org.json.JSONObject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Picks the first unused rating average that matches this driver and marks it as used. */
private fun avgOf(
    avgs: List<DriverAvg>, used: HashSet<DriverAvg>,
    self: Boolean, name: String
): DriverAvg? {
    // A self row matches any self average whatever its name, while other rows need the same name;
    // with two rows of one name and one average, only the first row gets stars.
    val t = avgs.firstOrNull { it !in used && it.self == self && (self || it.name == name) }
    // Recording the match means duplicate rows take separate averages and lets the caller list the
    // averages left over.
    if (t != null) used += t
    return t
}

/** Ambulance report content for the given sub tab. */
@Composable
fun AmbAccountsContent(sub: String, d: JSONObject, rating: ReportTile? = null,
                       drivers: List<DriverAvg> = emptyList()) {
    // totals may be null when the report has no such object, and it is passed to n and tk as is.
    val totals = d.optJSONObject("totals")
    when (sub) {
        "cars" -> {
            val cars = objs(d.optJSONArray("cars"))
            // The note sits above the row column, which is still composed but empty when there are
            // no cars.
            if (cars.isEmpty()) SmallNote(ReportText.noData())
            Column(Modifier.fillMaxWidth().testTag("report_rows")) {
                cars.forEachIndexed { i, c ->
                    if (i > 0) HorizontalDivider()
                    Column(
                        Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        // Blank parts are dropped before joining, so a car with no name shows only
                        // its vehicle number and no separator.
                        Text(listOf(c.optString("name"), c.optString("vehicleNo"))
                            .filter { it.isNotBlank() }.joinToString(" · "),
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyMedium)
                        Text(AmbReport.line(c), style = MaterialTheme.typography.bodyMedium)
                        Text(AmbReport.calls(c),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall)
                        // The line appears only for a positive timestamp that is not JSON null.
                        c.optLong("lastAutoOffAt").takeIf { it > 0 && !c.isNull("lastAutoOffAt") }?.let {
                            Text(AmbReport.autoOff(it),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }

        "drivers" -> {
            // One row per driver, with their rating average when one matches.
            val used = HashSet<DriverAvg>()
            // Rows are matched in report order, so earlier rows claim averages first.
            val rows = objs(d.optJSONArray("drivers")).map { x ->
                val self = x.optBoolean("self")
                val name = x.optString("name")
                val avg = avgOf(drivers, used, self, name)
                // A self row shows a translated "You"; any other row shows its name as sent.
                val who = if (self) tr("You", "আপনি") else x.optString("name")
                val trips = AmbReport.trips(x.optInt("trips"))
                val fare = AmbReport.money(x, "fare")
                // The receipts part depends on the key being present and non-null, so a count of
                // zero is still shown.
                val recv = if (x.has("receipts") && !x.isNull("receipts"))
                    " · ${tr("receipts ", "রসিদ ")}" +
                        "${num(x.optInt("receipts"))} · ${AmbReport.money(x, "receiptTotal")}"
                else ""
                // Stars are added only when avgOf found an average for this row.
                val stars = if (avg == null) ""
                    else " · ${DriverRatingText.avg(avg)}"
                // Each pair is the label and its detail line, as ReportRows takes them.
                who to "$trips · $fare$recv$stars"
            }
            // Rating averages of drivers that have no row in the report.
            val extra = drivers.filter { it !in used }.map {
                (if (it.self) tr("You", "আপনি") else it.name) to DriverRatingText.avg(it)
            }
            // Trips made without a driver.
            val extra2 = d.optJSONObject("noDriver")?.takeIf { it.optInt("trips") > 0 }
                ?.let { AmbReport.noDriver() to AmbReport.trips(it.optInt("trips")) }
            // Order is report rows, then unmatched averages, then the no-driver line when it has
            // trips.
            ReportRows(rows + extra + listOfNotNull(extra2))
        }

        else -> {
            // Expense and profit tiles appear together, and only the presence of "expenses" is
            // checked.
            val exp = if (totals != null && totals.has("expenses"))
                listOf(ReportTile(AmbReport.expenses(), tk(totals, "expenses"), "expenses"),
                    ReportTile(AmbReport.profit(), tk(totals, "profit"), "profit")) else emptyList()
            // Tile order is the counts and fares, then receipt tiles, expenses and profit, then
            // the views and rating tiles when those are non-null.
            ReportTiles(listOf(
                ReportTile(tr("Calls", "\u09a1\u09be\u0995 \u098f\u09b8\u09c7\u099b\u09c7"),
                    n(totals, "calls"), "calls"),
                ReportTile(tr("Answered",
                    "\u09b8\u09be\u09a1\u09bc\u09be \u09a6\u09bf\u09af\u09bc\u09c7\u099b\u09c7\u09a8"),
                    n(totals, "answered"), "answered"),
                ReportTile(tr("Missed", "\u09ab\u09b8\u0995\u09c7 \u0997\u09c7\u099b\u09c7"),
                    n(totals, "missed"), "missed"),
                ReportTile(tr("Trips", "\u099f\u09cd\u09b0\u09bf\u09aa"), n(totals, "trips"), "trips"),
                ReportTile(tr("Fares", "\u09ad\u09be\u09a1\u09bc\u09be"), tk(totals, "fare"), "fare")) +
                receipts(d) + exp + listOfNotNull(viewsTile(d), rating))
            // The daily chart is drawn from the "trips" field of each day.
            ReportDaily(d.optJSONArray("daily"), "trips")
            // Latest automatic switch-off across all cars.
            val off = objs(d.optJSONArray("cars"))
                .maxOfOrNull { if (it.isNull("lastAutoOffAt")) 0L
                    else it.optLong("lastAutoOffAt") }?.takeIf { it > 0 }
            off?.let { SmallNote(AmbReport.autoOff(it)) }
        }
    }
}
/**
 * Ambulance accounts for the owner's cars whose status is "approved". The calls tab shows phone
 * records, and every other tab is a report screen fed with a rating tile or driver averages loaded
 * in the background.
 */
@Composable
fun AmbulanceAccounts(sub: String) {
    val cars = MyWork.summary.value.ambulances.filter { it.status == "approved" }
    if (sub == "calls") {
        // Each car id is paired with its name and vehicle number joined the same way as in the
        // cars tab.
        PhonePart("ambulance", null, cars.map {
            it.id to listOf(it.name, it.vehicleNo)
                          .filter { p -> p.isNotBlank() }.joinToString(" · ")
        })
        // Returning here skips the report screen and both background loads.
        return
    }
    // Rating tile for the summary tab.
    var rating by remember { mutableStateOf<ReportTile?>(null) }
    // Keyed on Unit, the load runs once while this branch stays in the composition, not on every
    // recomposition.
    if (sub == "summary") LaunchedEffect(Unit) {
        val result = try {
            Result.success(Ambulances.stats())
        } catch (e: Throwable) {
            // Timeouts count as failures; any other cancellation ends the effect.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // The stats result is treated as a JSONObject, and its "items" array becomes the rating
        // tile.
        result.onSuccess { s ->
            rating = AmbReport.ratingTile(objs((s as JSONObject).optJSONArray("items")))
        }
    }
    // Driver rating averages for the drivers tab.
    var drivers by remember { mutableStateOf<List<DriverAvg>>(emptyList()) }
    // Averages are only fetched for the drivers tab, which is the only tab that shows them.
    if (sub == "drivers") LaunchedEffect(Unit) {
        val result = try {
            Result.success(DriverRatingsApi.forOwner())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // On failure the list stays empty, so driver rows show without stars and no leftover rows
        // appear.
        result.onSuccess { drivers = it }
    }
    // The period picker and the ambulance counters are only used on the summary tab.
    ReportScreen("ambulance_accounts",
        period = sub == "summary",
        counters = if (sub == "summary") JSONObject().put("kind", "ambulance") else null) { d ->
        AmbAccountsContent(sub, d, rating, drivers)
    }
}

/** Blood bank accounts report tabs. */
@Composable
fun BankAccounts(sub: String, bankId: String) {
    when (sub) {
        "stock" -> BankStockLog(bankId, false)
        "staff" -> StaffShiftsPart("bloodbank", bankId)
        else -> {
            // Keying remember on bankId drops the old tile when another bank is shown.
            var rating by remember(bankId) { mutableStateOf<ReportTile?>(null) }
            // Both feature flags must be on, otherwise no load runs and no rating tile is passed
            // on.
            if (Features.on("biz_reviews") && Features.on("rate_bloodbank"))
                LaunchedEffect(bankId) {
                    val result = try {
                        Result.success(ReviewsApi.load("bloodbank", null, 0, bankId))
                    } catch (e: Throwable) {
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        Result.failure(e)
                    }
                    result.onSuccess {
                            // The tile shows "—" when there are no reviews or the average is null.
                            rating = ReportTile(PhoneText.rating(),
                                if (it.count > 0) it.avg?.let { a -> PhoneText.stars(a) } ?: "—"
                                else "—", "rating")
                        }
                }
            // The phone part gets this bank's id and shows the rating tile once it is set.
            PhonePart("bloodbank", bankId, tile = rating)
        }
    }
}

/** Chamber accounts report tabs. */
@Composable
fun ChamberAccounts(sub: String) {
    // The home sub tab uses the home report with empty content and returns before the chamber
    // report.
    if (sub == "home") {
        ReportScreen("home_accounts") { }
        return
    }
    // Only the patients tab offers a period choice.
    ReportScreen("chamber_accounts",
        period = sub == "patients") { d ->
        val totals = d.optJSONObject("totals")
        when (sub) {
            "calls" -> ChamberCallsContent(d)
            "bookings" -> {
                val b = d.optJSONObject("bookings")
                ReportTiles(listOf(
                    ReportTile(tr("Came in", "এসেছে"), n(b, "received"), "received"),
                    ReportTile(tr("Confirmed", "নিশ্চিত"), n(b, "confirmed"), "confirmed"),
                    ReportTile(tr("Waiting", "অপেক্ষায়"), n(b, "pending"), "pending"),
                    ReportTile(tr("Declined", "না করা"), n(b, "declined"), "declined"),
                    ReportTile(tr("Cancelled", "বাতিল"), n(b, "cancelled"), "cancelled"),
                    ReportTile(tr("Did not come", "আসেননি"), n(totals, "noShow"), "no_show")))
                ReportDaily(d.optJSONArray("daily"), "bookings")
            }
            "money" -> {
                val money = d.optJSONObject("money")
                val rec = money?.optJSONObject("receipts")
                val on = money?.optJSONObject("online")
                val tiles = mutableListOf<ReportTile>()
                // The receipts object is wrapped under a "receipts" key so receipts(), which reads
                // that key from its argument, can be reused here.
                if (rec != null) tiles += receipts(JSONObject().put("receipts", rec))
                if (on != null) {
                    tiles += ReportTile(tr("Paid online", "অনলাইনে এসেছে"), tk(on, "collected"), "online")
                    tiles += ReportTile(tr("Refunded", "ফেরত"), tk(on, "refunded"), "refunded")
                }
                // The note replaces the tiles only when both receipts and online data are absent;
                // the daily chart below is still drawn.
                if (tiles.isEmpty()) SmallNote(
                    tr("Receipts and online fees are off.", "রসিদ আর অনলাইনে ফি বন্ধ।"))
                else ReportTiles(tiles)
                ReportDaily(d.optJSONArray("daily"), "received")
            }
            "assistants" -> ChamberAssistantsContent(d)
            else -> {
                ReportTiles(listOf(
                    ReportTile(tr("Patients seen", "রোগী দেখা হয়েছে"), n(totals, "seen"), "seen"),
                    ReportTile(tr("New", "নতুন"), n(totals, "newPatients"), "new"),
                    ReportTile(tr("Came again", "আবার এসেছেন"), n(totals, "returning"), "returning"),
                    ReportTile(tr("Walk-ins", "সরাসরি আসা"), n(totals, "walkIns"), "walk_ins"),
                    ReportTile(tr("Online", "অনলাইনে"), n(totals, "seenOnline"), "online"),
                    ReportTile(tr("Minutes waited (average)", "গড়ে কত মিনিট অপেক্ষা"),
                        n(totals, "avgWaitMin"), "wait")))
                ReportDaily(d.optJSONArray("daily"), "seen")
                val ch = objs(d.optJSONArray("chambers"))
                // Per-chamber rows are shown only when there is more than one chamber, since one
                // row would repeat the totals.
                if (ch.size > 1) ReportRows(ch.map {
                    // Bangla name when the app is in Bangla and one is set.
                    val nm = if (isBangla() && it.optString("nameBn").isNotBlank())
                        it.optString("nameBn") else it.optString("name")
                    nm to num(it.optInt("seen"))
                })
            }
        }
    }
}

/** Lab accounts report tabs. */
@Composable
fun LabAccounts(sub: String, shopId: String?, canRate: Boolean) {
    if (sub == "staff") {
        shopId?.let { StaffShiftsPart("lab", it) }
        return
    }
    // The shop id goes into the request only when there is one.
    val extra = JSONObject()
        .apply { shopId?.let { put("shopId", it) } }
    // The stock cost header is used only on the summary tab with lab_stock on; it ignores the
    // report JSON and uses only the chosen period.
    val cost: (@Composable (JSONObject, ReportPeriod) -> Unit)? =
        if (sub == "summary" && Features.on("lab_stock"))
            ({ _, r -> LabStockCostPart(r, shopId) }) else null
    // The rating needs a shop id because counters and the rating load both refer to one shop.
    val showRating = canRate && sub == "summary" && shopId != null
    val rating = rememberRatingTile("lab", shopId,
        showRating && Features.on("biz_reviews") && Features.on("rate_lab"))
    // A period choice appears only for users who can rate, on the summary and calls tabs.
    ReportScreen("lab_accounts", extra = extra,
        period = canRate && sub in setOf("summary", "calls"),
        counters = if (showRating) JSONObject().put("kind", "lab").put("bizId", shopId) else null,
        header = cost) { d ->
        val totals = d.optJSONObject("totals")
        when (sub) {
            "calls" -> {
                ReportTiles(listOf(
                    ReportTile(tr("Calls from the app", "অ্যাপ থেকে ফোন"), n(totals, "calls"), "calls")))
                ReportDaily(d.optJSONArray("daily"), "calls")
                // The hour chart is drawn from the "callsByHour" array.
                ReportHours(d.optJSONArray("callsByHour"))
            }
            "tests" -> ReportRows(objs(d.optJSONArray("tests"))
                .map { it.optString("name") to num(it.optInt("n")) })
            "busy" -> {
                ReportTiles(listOf(
                    ReportTile(tr("Average time to the report", "রিপোর্ট পর্যন্ত গড় সময়"),
                        minutes(totals, "avgReportMin"), "avg_report"),
                    ReportTile(tr("Reports later than promised", "কথা দেওয়া সময়ের পরে দেওয়া রিপোর্ট"),
                        n(totals, "late"), "late")))
                // Patients per hour of the day.
                d.optJSONArray("byHour")?.let { a ->
                    Text(tr("Patients by the hour of the day", "দিনের কোন ঘণ্টায় কতজন"),
                        style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                    // Each index of the array becomes one bar, and entries that are not numbers
                    // count as 0.
                    MiniBars((0 until a.length()).map { a.optInt(it) }, true)
                }
            }
            else -> {
                // Receipt, views and rating tiles follow the request counts, and the null ones are
                // left out.
                ReportTiles(listOf(
                    ReportTile(tr("Requests", "অনুরোধ"), n(totals, "requests"), "requests"),
                    ReportTile(tr("From the app", "অ্যাপ থেকে"), n(totals, "fromApp"), "from_app"),
                    ReportTile(tr("At the counter", "কাউন্টারে"), n(totals, "atCounter"), "at_counter"),
                    ReportTile(tr("Samples from home", "বাসা থেকে নমুনা"), n(totals, "home"), "home"),
                    ReportTile(tr("Reports sent", "রিপোর্ট দেওয়া"), n(totals, "reports"), "reports"),
                    ReportTile(tr("Couldn't do", "করা যায়নি"), n(totals, "cancelled"), "cancelled"))
                        + receipts(d) + listOfNotNull(viewsTile(d), rating))
                // The daily chart is drawn from the "requests" field of each day.
                ReportDaily(d.optJSONArray("daily"), "requests")
            }
        }
    }
}

/**
 * Home service accounts. The calls tab has no period choice, and the money tab shows the report
 * screen with empty content.
 */
@Composable
fun HomeAccounts(sub: String) {
    when (sub) {
        "calls" -> ReportScreen("home_accounts", period = false) { }
        "money" -> ReportScreen("home_accounts") { }
        else -> ReportScreen("home_accounts") { d ->
            if (sub == "work") {
                // Only the work tab reads totals here; other tabs hand the whole report to
                // HomeCallsContent.
                val totals = d.optJSONObject("totals")
                ReportTiles(listOf(
                    ReportTile(tr("Said they got the service", "\"সেবা পেয়েছি\" বলেছেন"),
                        n(totals, "served"), "served"),
                    ReportTile(tr("Fees they said", "যত ফি বলেছেন"), tk(totals, "fees"), "fees"),
                    ReportTile(tr("Average rating", "গড় রেটিং"),
                        d.optJSONObject("rating")?.takeIf { it.has("avg") && !it.isNull("avg") }
                            ?.let { PhoneText.stars(it.optDouble("avg")) } ?: "—", "rating")))
                ReportDaily(d.optJSONArray("daily"), "served")
            } else {
                // Every tab other than work, calls and money ends up here.
                HomeCallsContent(d)
            }
        }
    }
}
