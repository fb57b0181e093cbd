/*
 * Draws Compose report sections from a JSON report payload: assistants, calls, a home summary and
 * per-hour bars. Each section reads fields with the lenient opt accessors, builds a list of tiles
 * through the private tile helper and hands it to ReportTiles, then adds a daily chart, a list or
 * bars below. Absent or JSON-null values become "—" or are left out rather than failing.
 */
package com.garreto.blood.work.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.ambulance.MiniBars
import com.garreto.blood.core.num
import org.json.JSONArray
import org.json.JSONObject

@Composable
fun ChamberAssistantsContent(d: JSONObject) = run {
    val assistants = ReportViews.objs(d.optJSONArray("assistants"))
    // The fees tile appears only when every assistant has a non-null "fees". For example, with 3
    // assistants where one fee is null, mapNotNull yields 2 values, the size check fails and the
    // tile is dropped. An empty list drops it too. The called tile is always shown, and a missing
    // "called" counts as 0.
    ReportTiles(listOfNotNull(
        assistants.takeIf { it.isNotEmpty() }
            ?.mapNotNull { assistant -> assistant.takeIf { it.has("fees") && !it.isNull("fees") }?.optInt("fees") }
            ?.takeIf { it.size == assistants.size }
            ?.let { tile(ChamberReportText.assistFees(), num(it.sum()), "assist_fees") },
        tile(ChamberReportText.assistCalled(), num(assistants.sumOf { it.optInt("called") }), "assist_called"),
    ))
    Text(ChamberReportText.byAssistant(), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
    if (assistants.isEmpty()) {
        com.garreto.blood.core.ui.SmallNote(ChamberReportText.noAssistants())
        // Leaving the run block here skips only the list, so the tiles and the title above are
        // still drawn.
        return@run
    }
    val scheme = MaterialTheme.colorScheme
    androidx.compose.foundation.layout.Column(Modifier.fillMaxWidth().testTag("report_assistants")) {
        assistants.forEachIndexed { i, assistant ->
            if (i > 0) HorizontalDivider()
            Row(
                Modifier.fillMaxWidth().padding(vertical = 8.dp).testTag("assistant_row"),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // A null or blank name falls back to the no-name label.
                    val name = (if (assistant.isNull("name")) null else assistant.optString("name")?.takeIf(String::isNotBlank))
                        ?: ChamberReportText.noName()
                    Text(name, style = MaterialTheme.typography.bodyMedium)
                    // optBoolean defaults to true, so a missing "current" counts as current, and
                    // only an explicit false adds the former tag.
                    if (!assistant.optBoolean("current", true)) com.garreto.blood.core.ui.Tag(
                        ChamberReportText.former(), scheme.surfaceVariant, scheme.onSurfaceVariant)
                }
                Text(
                    ChamberReportText.assistLine(
                        if (assistant.has("fees") && !assistant.isNull("fees")) assistant.optInt("fees") else null,
                        assistant.optInt("called")),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

@Composable
fun ChamberCallsContent(d: JSONObject) = run {
    // The calls object and its audio or video parts may each be missing; the resulting nulls flow
    // into ReportViews.n and mins, and mins turns them into "—".
    val calls = d.optJSONObject("calls")
    val audio = calls?.optJSONObject("audio")
    val video = calls?.optJSONObject("video")
    ReportTiles(listOf(
        tile(ChamberReportText.calls(), ReportViews.n(audio, "n"), "calls"),
        tile(ChamberReportText.answered(), ReportViews.n(audio, "answered"), "answered"),
        tile(ChamberReportText.talked(), mins(audio), "talked"),
        tile(ChamberReportText.video(), ReportViews.n(video, "n"), "video"),
        tile(ChamberReportText.videoTalked(), mins(video), "video_talked"),
    ))
    ReportDaily(d.optJSONArray("daily"), "calls", ChamberReportText.callsDaily())
}

@Composable
fun ChamberHomeContent(d: JSONObject) = run {
    val totals = d.optJSONObject("totals")
    // The rating shows "—" when the rating object is missing or its "avg" is absent or null;
    // otherwise avg is formatted as stars.
    val rating = (d.optJSONObject("rating"))?.takeIf { it.has("avg") && !it.isNull("avg") }
        ?.let { PhoneText.stars(it.optDouble("avg")) } ?: "—"
    // The tile order is fixed: phone calls, then whatever homePeopleTiles returns for the totals,
    // then served and rating.
    ReportTiles(listOf(tile(ChamberReportText.phoneCalls(), ReportViews.n(totals, "calls"), "calls"))
        + homePeopleTiles(totals)
        + listOf(
        tile(ChamberReportText.served(), ReportViews.n(totals, "served"), "served"),
        tile(ChamberReportText.rating(), rating, "rating"),
    ))
    ReportDaily(d.optJSONArray("daily"), "calls", ChamberReportText.phoneDaily())
    HourBars(d.optJSONArray("byHour"))
    HomeSafetyLink()
}

@Composable
fun HomeCallsContent(d: JSONObject) = run {
    HomeCallsPage(d)
}

/** Calls per hour of the day as one row of mini bars; drawn only when all 24 hours are present. */
@Composable
fun HourBars(byHour: org.json.JSONArray?) {
    // Exactly 24 entries are required. A list of 23 or 25 draws nothing, not even the title.
    if (byHour == null || byHour.length() != 24) return
    Text(
        ChamberReportText.byHour(),
        style = MaterialTheme.typography.titleSmall,
        fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
        modifier = Modifier.testTag("report_hours"),
    )
    // optInt turns any non-numeric entry into 0, so a bad hour becomes an empty bar instead of an
    // error.
    MiniBars((0 until 24).map { byHour.optInt(it) }, true)
}

/**
 * Returns "—" when the object is null or "minutes" is missing or JSON null; otherwise the long
 * value is formatted by ChamberReportText.minutes.
 */
private fun mins(obj: JSONObject?) =
    if (obj == null || !obj.has("minutes") || obj.isNull("minutes")) "—"
    else ChamberReportText.minutes(obj.optLong("minutes"))
private fun tile(label: String, value: String, key: String) = ReportTile(label, value, key)
