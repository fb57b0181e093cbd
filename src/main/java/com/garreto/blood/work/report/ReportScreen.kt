/*
 * Renders a report section and its building blocks. ReportScreen keeps the chosen period in
 * saveable state and loads the report through ReportApi. It reloads whenever the action, extra,
 * period key or a retry counter changes. While loading it shows a loading row, on failure a retry
 * row, and once data arrives the caller's header and content. It also provides the period through
 * LocalReportPeriod, so ReportDaily placed inside that content can hand it to MiniBars.
 * ReportDaily, ReportHours, ReportRows and ReportTiles each draw one part of a loaded report and
 * hide themselves, or show a note, when their input is empty or malformed.
 */
package com.garreto.blood.work.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garreto.blood.ambulance.MiniBars
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.LoadingRow
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.userText
import com.garreto.blood.shop.accounts.AccountsFilterDialog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONArray
import org.json.JSONObject

/** Current report period — set by [ReportScreen], read by charts below. */
val LocalReportPeriod = staticCompositionLocalOf<String?> { null }

/**
 * Report section: loads [action] for the chosen period (plus optional
 * [counters]), shows a period chip row and hands the result to [content].
 */
@Composable
fun ReportScreen(
    action: String,
    modifier: Modifier = Modifier,
    extra: JSONObject = JSONObject(),
    period: Boolean = true,
    title: String? = null,
    counters: JSONObject? = null,
    allowCustom: Boolean = true,
    header: (@Composable (JSONObject, ReportPeriod) -> Unit)? = null,
    content: @Composable ColumnScope.(JSONObject) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Period state is keyed on action, so each action keeps its own choice. A new action starts at
    // the "30d" preset with no custom bounds.
    val presetState = rememberSaveable(action) { mutableStateOf("30d") }
    val fromState = rememberSaveable(action) { mutableStateOf<Long?>(null) }
    val toState = rememberSaveable(action) { mutableStateOf<Long?>(null) }
    var preset by presetState
    var from by fromState
    var to by toState
    // A new ReportPeriod is built on every recomposition, but only a change in its key restarts
    // the load below.
    val per = ReportPeriod(preset, from, to)
    val showDialogState = remember { mutableStateOf(false) }
    var showDialog by showDialogState
    // Data is keyed on extra's JSON text rather than the object, so an equal extra rebuilt on each
    // recomposition does not reset it. Switching action or extra drops the old report at once, so
    // a loading row shows instead of stale data.
    var data by remember(extra.toString(), action) { mutableStateOf<JSONObject?>(null) }
    // err is not cleared when a reload starts. After a failure, the retry row therefore stays up
    // until a load succeeds or a new error replaces it.
    var err by remember { mutableStateOf<String?>(null) }
    val actionErrState = remember { mutableStateOf<String?>(null) }
    var actionErr by actionErrState
    val exporting = remember { mutableStateOf(false) }
    // An accounts report ("lab_accounts") offers its receipts as CSV, under its area ("lab").
    val csvArea = action.removeSuffix("_accounts").takeIf { it != action }
    // Incremented by the retry row to rerun the effect with otherwise unchanged keys.
    var reload by remember { mutableIntStateOf(0) }

    // Any key change cancels the running load and starts a new one.
    LaunchedEffect(action, extra.toString(), per.key, reload) {
        data = null
        // Cancellation propagates; timeouts are reported like any other failure.
        val result = try {
            // When period is false the API gets null, so the report loads without a period.
            Result.success(ReportApi.load(action, extra, if (period) per else null))
        } catch (e: Throwable) {
            // TimeoutCancellationException is a CancellationException, so it is excluded here to
            // be reported as a failure. A real cancellation is rethrown so the superseded effect
            // stops.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess { loaded ->
            if (counters != null) {
                val extraCounters = try {
                    Result.success(ReportApi.load("biz_counters", counters, per))
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    Result.failure(e)
                }
                // A failed counters load is dropped. The report still shows, just without a
                // "counters" entry.
                extraCounters.onSuccess { loaded.put("counters", it) }
            }
            // Data is published only after counters are attached, so content never sees the report
            // without them.
            data = loaded
            err = null
        }
        result.onFailure { err = it.userText() }
    }

    Column(
        modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).testTag("report_$action"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The chip row appears only when there is a title or a period to show.
        if (period || title != null || csvArea != null) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                if (title != null) {
                    Text(
                        title, style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // The period button (it opens the period dialog) and the CSV download.
                ReportScreenFlowRowContent(period, csvArea, scope, extra, per, context, showDialogState,
                    presetState, fromState, toState, exporting, actionErrState)
            }
        }
        ErrorText(actionErr)
        val loaded = data
        val failure = err
        // The failure row shows only while there is no data. Once a report is loaded it stays
        // visible.
        if (loaded == null && failure != null) {
            LoadFailedRow(failure, { reload++ })
        } else if (loaded == null) {
            LoadingRow()
        } else {
            // Header and content run inside this provider, so charts within them read the current
            // period string.
            CompositionLocalProvider(LocalReportPeriod provides per.period) {
                header?.invoke(loaded, per)
                // Content is called with the Column as receiver, so it can use ColumnScope
                // modifiers.
                content(this@Column, loaded)
            }
        }
    }

    // Confirming the dialog changes preset, from and to. That changes per.key and triggers a
    // reload.
    if (showDialog) {
        AccountsFilterDialog(preset, from, to, { showDialog = false }, allowCustom) { np, f, t ->
            showDialog = false
            preset = np
            from = f
            to = t
        }
    }
}

/**
 * Daily chart for a [ReportViews] daily field (invisible when empty);
 * the axis covers the report's days.
 */
@Composable
fun ReportDaily(
    report: JSONArray?,
    field: String,
    title: String = ReportText.daily(),
) {
    // Returns before drawing anything when the field has no daily values, so no title is left
    // without a chart.
    val daily = ReportViews.daily(report, field)
    if (daily.isEmpty()) return
    Text(
        title, style = androidx.compose.material3.MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
    )
    // days sets the axis length to the report's days, not the number of values. Outside a
    // ReportScreen, the period is null.
    MiniBars(daily, days = ReportViews.days(report), period = LocalReportPeriod.current)
}

/**
 * 24-hour activity chart — invisible unless the array holds exactly
 * 24 values.
 */
@Composable
fun ReportHours(
    report: JSONArray?,
    title: String = ReportText.byHour(),
) {
    // Anything but exactly 24 entries hides the chart. For example, a 23-entry array or null draws
    // nothing.
    val acts = report?.takeIf { it.length() == 24 } ?: return
    Text(
        title, style = androidx.compose.material3.MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.testTag("report_hours"),
    )
    // optInt yields 0 for non-numeric entries, so such hours show as empty bars.
    val values = (0 until 24).map { acts.optInt(it) }
    MiniBars(values, hours = true)
}

/** Label → value table; shows [noData] when there are no rows. */
@Composable
fun ReportRows(
    rows: List<Pair<String, String>>,
    noData: String = ReportText.noData(),
) {
    if (rows.isEmpty()) {
        SmallNote(noData)
        return
    }
    Column(Modifier.fillMaxWidth().testTag("report_rows")) {
        // Dividers go only between rows, so three rows get two dividers.
        rows.forEachIndexed { index, (label, value) ->
            if (index > 0) HorizontalDivider()
            Row(
                Modifier.fillMaxWidth().padding(vertical = 8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The label takes the remaining width and wraps, leaving the value at its natural
                // width on the right.
                Text(
                    label, Modifier.weight(1f),
                    style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
                )
                Text(
                    value, fontWeight = FontWeight.SemiBold,
                    style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/** Wrapping grid of stat tiles, each with its value over its label. */
@Composable
fun ReportTiles(tiles: List<ReportTile>) {
    val scheme = MaterialTheme.colorScheme
    FlowRow(
        Modifier.fillMaxWidth().testTag("report_tiles"),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        for (tile in tiles) {
            Surface(
                Modifier.widthIn(min = 140.dp).testTag("tile_${tile.tag}"),
                shape = RoundedCornerShape(12.dp),
                color = scheme.surfaceContainerLow,
            ) {
                Column(
                    Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        tile.value,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        color = if (tile.bad) scheme.error else scheme.onSurface,
                    )
                    Text(
                        tile.label,
                        style = MaterialTheme.typography.bodySmall,
                        color = scheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}
