/*
 * Renders the home-care part of a report, picking its content from the sub string. Served and
 * rated views fetch their own data from "/api/community" with action "home_served". The calls,
 * callers and money views share one ReportScreen load of "biz_phone_log", and the loaded object is
 * handed to the matching page. The callers list and the rated list page forward the same way: the
 * first page arrives with the data, and a "more" button posts the current cursor or offset,
 * appends the returned items to a local list and replaces the cursor, until the server sends none.
 * Ordinary cancellation is rethrown, while timeouts and other failures become error text.
 */
package com.garreto.blood.work.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.ambulance.MiniBars
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.num
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.HomeWhen
import com.garreto.blood.doctor.SafetyReportDialog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

@Composable
fun HomeCallLog(sub: String) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).testTag("home_log_$sub"), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The link is skipped for "calls" because HomeCallsPage draws its own HomeSafetyLink at
        // the end, so the link appears once on every sub.
        if (sub != "calls") HomeSafetyLink()
        if (sub == "served" || sub == "rated") HomeServedList(sub == "rated")
    }
    // A sub other than served, rated, calls, callers or money still gets the ReportScreen and the
    // link, but the when below draws nothing inside it.
    if (sub != "served" && sub != "rated") {
        ReportScreen("biz_phone_log", extra = JSONObject().put("kind", "homecare"), period = false) { d ->
            when (sub) { "calls" -> HomeCallsPage(d); "callers" -> HomeCallers(d); "money" -> HomeMoneyPage(d) }
        }
    }
}

/**
 * All local state is keyed on d.toString(), so a new server payload drops the appended pages,
 * cursor, busy flag and error.
 */
@Composable fun HomeCallers(d: JSONObject) {
    val scope = rememberCoroutineScope()
    var more by remember(d.toString()) { mutableStateOf<List<JSONObject>>(emptyList()) }
    // The cursor is null when the key is missing, is JSON null or is blank, so "next": "" ends
    // paging just as an absent key does.
    var next by remember(d.toString()) { mutableStateOf(d.optString("next").takeIf { d.has("next") && !d.isNull("next") && it.isNotBlank() }) }
    var busy by remember(d.toString()) { mutableStateOf(false) }; var err by remember(d.toString()) { mutableStateOf<String?>(null) }
    // The first page from d comes first, followed by each page loaded here in the order it
    // arrived.
    val items = ReportViews.objs(d.optJSONArray("items")) + more
    if (items.isEmpty()) { Text(HomeLogText.nobodyCalled(), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 15.sp, modifier = Modifier.testTag("home_callers_empty")); return }
    Column(Modifier.fillMaxWidth().testTag("home_callers"), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        items.forEachIndexed { index, c -> if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant); Row(Modifier.fillMaxWidth().heightIn(min = 56.dp).padding(vertical = 8.dp).testTag("home_caller"), verticalAlignment = Alignment.CenterVertically) {
            // Both timestamps are reduced to a day and formatted, and the formatted strings are
            // compared, so two calls at different times on the same day show the single-day text.
            Column(Modifier.weight(1f)) { val name = c.optString("name").takeIf { !c.isNull("name") && it.isNotBlank() }; Text(name ?: HomeLogText.noName(), fontSize = 16.sp, fontWeight = FontWeight.SemiBold); val f = HomeWhen.date(HomeWhen.dayOf(c.optLong("firstAt"))); val l = HomeWhen.date(HomeWhen.dayOf(c.optLong("lastAt"))); Text(if (f == l) HomeLogText.oneDay(f) else HomeLogText.firstLast(f, l), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp) }
            Text(HomeLogText.times(c.optInt("calls")), fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
        } }
    }
    if (next != null) {
        TextButton({
            // The cursor is read once before launching, and the busy check stops a second tap from
            // requesting the same page twice; the button is also disabled while busy.
            val cursor = next
            if (cursor != null && !busy) {
                busy = true; err = null
                scope.launch {
                    try {
                        val page = ServerApi.post("/api/community", JSONObject().put("action", "home_callers").put("next", cursor))
                        more = more + ReportViews.objs(page.optJSONArray("items"))
                        // The server's cursor replaces the old one; a missing, null or blank value
                        // sets next to null, which hides the button.
                        next = page.optString("next").takeIf { page.has("next") && !page.isNull("next") && it.isNotBlank() }
                    } catch (e: Throwable) {
                        // Cancellation from leaving the screen must propagate, but a timeout is a
                        // CancellationException subtype and is shown to the user like any other
                        // failure.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        // The cursor is left unchanged on failure, so tapping again retries the
                        // same page.
                        err = userText(e)
                    } finally { busy = false }
                }
            }
        }, Modifier.heightIn(min = 48.dp).testTag("home_callers_more"), !busy) { ButtonContent(busy, HomeLogText.more()) }
        ErrorText(err)
    }
}

/**
 * totals may be null; each value goes through peopleOf, so a missing figure shows as a bare
 * placeholder.
 */
fun homePeopleTiles(totals: JSONObject?): List<ReportTile> = listOf(
        ReportTile(HomeLogText.callers(), peopleOf(totals, "callers"), "callers"),
        ReportTile(HomeLogText.first(), peopleOf(totals, "newCallers"), "new_callers"),
        ReportTile(HomeLogText.before(), peopleOf(totals, "repeatCallers"), "repeat_callers"))

/**
 * When ReportViews.n yields the dash, it is returned as is instead of being wrapped in the people
 * wording.
 */
private fun peopleOf(totals: JSONObject?, key: String): String { val v = ReportViews.n(totals, key); return if (v == "\u2014") v else HomeLogText.people(v) }

/**
 * Draws nothing unless there are exactly 24 hourly counts. maxByOrNull picks the first highest
 * index, so ties go to the earlier hour. The busiest line is hidden when that count is 0, for
 * example when all hours are zero, but the bars are still drawn.
 */
@Composable fun HomeHours(byHour: JSONArray?) { if (byHour == null || byHour.length() != 24) return; val hours = (0 until 24).map { byHour.optInt(it) }; Text(HomeLogText.hours(), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall, modifier = Modifier.testTag("report_hours")); hours.indices.maxByOrNull { hours[it] }?.takeIf { hours[it] > 0 }?.let { Text(HomeLogText.busiest(it), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, modifier = Modifier.testTag("report_busiest")) }; MiniBars(hours, true) }

/**
 * Dialog visibility is local to this link, and both dialog callbacks just close it.
 */
@Composable fun HomeSafetyLink() { val showSafetyReport = remember { mutableStateOf(value = false) }; TextButton({ showSafetyReport.value = true }, colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error), modifier = Modifier.heightIn(min = 48.dp).testTag("home_safety_link")) { Text(HomeLogText.safety(), style = MaterialTheme.typography.titleSmall) }; if (showSafetyReport.value) SafetyReportDialog({ showSafetyReport.value = false }, { showSafetyReport.value = false }) }

/**
 * Shows one calls tile followed by the three people tiles, then the daily chart, the hourly chart
 * and the safety link.
 */
@Composable
fun HomeCallsPage(d: JSONObject) { val totals = d.optJSONObject("totals"); ReportTiles(listOf(ReportTile(HomeLogText.calls(), ReportViews.n(totals, "calls"), "calls")) + homePeopleTiles(totals)); ReportDaily(d.optJSONArray("daily"), "calls", HomeLogText.daily()); HomeHours(d.optJSONArray("byHour")); HomeSafetyLink() }

@Composable
fun HomeMoneyPage(d: JSONObject) {
    // Either object may be missing; the two online tiles are added only when "online" is present,
    // and filterNotNull drops them otherwise.
    val money = d.optJSONObject("money"); val online = money?.optJSONObject("online")
    ReportTiles(ReportViews.receipts(money) + listOf(
            online?.let { ReportTile(HomeLogText.cameOnline(), ReportViews.tk(it, "collected"), "online") },
            online?.let { ReportTile(HomeLogText.backOnline(), ReportViews.tk(it, "refunded"), "online_back") }
    ).filterNotNull())
    // Each day's value is online plus received, with a missing field counted as 0, rounded to the
    // nearest whole number; for example 12.4 + 3.3 = 15.7 becomes 16.
    val values = ReportViews.objs(d.optJSONArray("daily")).map { day -> Math.round(day.optDouble("online", 0.0) + day.optDouble("received", 0.0)).toInt() }
    // If every day is zero, or there are no days, both the heading and the chart are hidden.
    if (values.any { it > 0 }) { Text(HomeLogText.moneyDaily(), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall); MiniBars(values, days = ReportViews.days(d.optJSONArray("daily")), period = LocalReportPeriod.current) }
}

/**
 * One "home_served" response serves both modes: "months" feeds the served view and "items" with an
 * integer "next" offset feeds the rated view. initial, when given, stands in for the first load.
 */
@Composable
fun HomeServedList(rated: Boolean, initial: JSONObject? = null) {
    // The offset is omitted for the first page and sent as the server's "next" value for later
    // pages.
    suspend fun load(offset: Int?): JSONObject = ServerApi.post("/api/community", JSONObject().put("action", "home_served").apply { if (offset != null) put("offset", offset) })
    val scope = rememberCoroutineScope(); var data by remember { mutableStateOf(initial) }; var more by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var next by remember { mutableStateOf<Int?>(null) }
    // Incrementing reload restarts the LaunchedEffect below, which refetches the first page.
    var err by remember { mutableStateOf<String?>(null) }; var reload by remember { mutableIntStateOf(0) }
    var moreBusy by remember { mutableStateOf(false) }; var moreErr by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(reload) {
        // The page handed in is shown as is until the first reload.
        if (initial != null && reload == 0) { next = if (initial.has("next") && !initial.isNull("next")) initial.optInt("next") else null; return@LaunchedEffect }
        // On failure, data keeps its previous value. Only when data is still null does the error
        // become visible, as a retry row.
        val d = try { load(null) } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err = userText(e); return@LaunchedEffect
        }
        // The error is cleared only after a successful load, so a retry that fails again keeps the
        // row.
        data = d; next = if (d.has("next") && !d.isNull("next")) d.optInt("next") else null; err = null
    }
    // While nothing is loaded and there is no error, nothing is drawn.
    val d = data ?: run { err?.let { LoadFailedRow(it, { reload++ }) }; return }
    if (!rated) {
        val months = ReportViews.objs(d.optJSONArray("months")).filter { it.optInt("served") > 0 } // Hide empty months.
        if (months.isEmpty()) { Text(HomeLogText.noServed(), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 15.sp, modifier = Modifier.testTag("home_served_empty")); return }
        Column(Modifier.fillMaxWidth().testTag("home_served_months"), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            months.forEachIndexed { index, m -> if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant); Column(Modifier.fillMaxWidth().padding(vertical = 10.dp)) { Text(HomeWhen.month(m.optString("month")), fontWeight = FontWeight.SemiBold, fontSize = 16.sp); Text(HomeLogText.served(m.optInt("served")), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp) } }
        }
        return
    }
    // Paging applies only to the rated view: the first page's items come first, then the appended
    // pages.
    val items = ReportViews.objs(d.optJSONArray("items")) + more
    if (items.isEmpty()) { Text(HomeLogText.noRating(), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 15.sp, modifier = Modifier.testTag("home_rated_empty")); return }
    Column(Modifier.fillMaxWidth().testTag("home_rated"), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        items.forEachIndexed { index, r -> if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant); Column(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) { Text("\u2605 ${num(r.optInt("rating"))}", fontWeight = FontWeight.SemiBold, fontSize = 16.sp, modifier = Modifier.weight(1f)); Text(HomeWhen.month(r.optString("month")), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp) }
            // The comment line appears only when the field is present, not JSON null and not
            // blank.
            r.optString("comment").takeIf { !r.isNull("comment") && it.isNotBlank() }?.let { Text(it, fontSize = 15.sp) }
        } }
    }
    if (next != null) {
        TextButton({
            val offset = next
            // Same guard as the callers list: the offset is read once, and a request already in
            // flight blocks another.
            if (offset != null && !moreBusy) {
                moreBusy = true; moreErr = null
                scope.launch {
                    try {
                        val page = load(offset)
                        more = more + ReportViews.objs(page.optJSONArray("items"))
                        // A missing or null "next" ends paging and hides the button.
                        next = if (page.has("next") && !page.isNull("next")) page.optInt("next") else null
                    } catch (e: Throwable) {
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        // moreErr is kept apart from err, so a failed extra page shows under the
                        // button while the loaded list stays visible.
                        moreErr = userText(e)
                    } finally { moreBusy = false }
                }
            }
        }, Modifier.heightIn(min = 48.dp).testTag("home_rated_more"), !moreBusy) { ButtonContent(moreBusy, HomeLogText.more()) }
        ErrorText(moreErr)
    }
}
