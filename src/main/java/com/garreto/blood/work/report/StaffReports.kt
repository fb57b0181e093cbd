/*
 * Renders two staff reports from JSON payloads: a worker's own day and a per-person shift log.
 * Each Part function asks ReportScreen for a named report, passing kind and a shop or business id
 * in extra. It then hands the returned JSONObject to the matching Content function to draw.
 * MyDayPart turns the period option off and places the cash card for the same shop below the
 * report. StaffShiftsContent reads "totals" for per-person summaries and "items" for single
 * shifts, and shows a note when the payload sets "more".
 */
package com.garreto.blood.work.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.invoice.CashDayCard
import org.json.JSONObject

/** ============ Worker's own "my day" report ============ */
@Composable
fun MyDayContent(d: JSONObject, kind: String = d.optString("kind").ifBlank { "lab" }) {
    // When no kind is passed, it comes from the payload's "kind" field, and a blank or missing
    // field falls back to "lab".
    Text(StaffReportText.myDay(), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
    ReportTiles(MyDayTiles.of(d, kind))
    // Only "pharmacy" selects the pharmacy note; "lab" and every other kind get the general note.
    SmallNote(if (kind == "pharmacy") StaffReportText.myDayNotePharmacy() else StaffReportText.myDayNote())
}

/** A shop's "my day": the work report, then the cash part below it. */
@Composable
fun MyDayPart(kind: String, shopId: String) {
    // The kind is passed straight to MyDayContent, so here the payload's own "kind" field never
    // overrides the caller's value.
    ReportScreen("staff_my_day", extra = JSONObject().put("kind", kind).put("shopId", shopId),
        period = false,
        content = { d -> MyDayContent(d, kind) })
    CashDayCard(kind, shopId, 0)
}

/** Who worked when: totals per person, then the shifts themselves. */
@Composable
fun StaffShiftsContent(d: JSONObject) {
    val sc = MaterialTheme.colorScheme
    // Display name of a row: the owner reads as "you", a blank name as a dash.
    val who: (JSONObject) -> String = remember {
        { x -> if (x.optBoolean("owner")) StaffReportText.you() else x.optString("name").ifBlank { "—" } }
    }
    val totals = ReportViews.objs(d.optJSONArray("totals"))
    Text(StaffReportText.byPerson(), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
    // The empty note is only added, not swapped in, so the "staff_totals" column is still emitted,
    // just with no cards.
    if (totals.isEmpty()) SmallNote(StaffReportText.none())
    Column(Modifier.fillMaxWidth().testTag("staff_totals"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        for (t in totals) {
            // A missing field reads as 0, and the header shows the sum: 90 device minutes plus 30
            // login minutes show as 120 minutes of work time.
            val device = t.optLong("deviceMinutes")
            val login = t.optLong("loginMinutes")
            Card(colors = CardDefaults.cardColors(containerColor = sc.surfaceContainerLow)) {
                Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Row {
                        Text(who(t), modifier = Modifier.weight(1f),
                            fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                        Text(StaffReportText.days(t.optInt("days")) + " · " +
                            StaffReportText.workTime(device + login), style = MaterialTheme.typography.bodyMedium)
                    }
                    // Time per kind, each part only when it has any.
                    val split = listOfNotNull(
                        if (device > 0) StaffReportText.onDevice(StaffReportText.workTime(device)) else null,
                        if (login > 0) StaffReportText.onLogin(StaffReportText.workTime(login)) else null)
                    // The split line is left out when both counts are zero, and shows a single
                    // part when only one of them is positive.
                    if (split.isNotEmpty())
                        Text(split.joinToString(" · "), color = sc.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
    val items = ReportViews.objs(d.optJSONArray("items"))
    if (items.isNotEmpty()) {
        Text(StaffReportText.shifts(), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        Column(Modifier.fillMaxWidth().testTag("staff_shifts"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            for (s in items) {
                Column(Modifier.fillMaxWidth().testTag("shift_row"), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Row {
                        Text(who(s), modifier = Modifier.weight(1f),
                            fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                        // An open shift shows the open label in place of its minutes.
                        Text(if (s.optBoolean("open")) StaffReportText.open() else StaffReportText.workTime(s.optLong("minutes")),
                            style = MaterialTheme.typography.bodyMedium)
                    }
                    // A JSON null end becomes 0, and an end of 0 or less prints no end time, so
                    // only the start is shown.
                    val end = if (s.isNull("end")) 0L else s.optLong("end")
                    Text(InvoiceText.dateTime(s.optLong("start"), isBangla()) +
                        (if (end > 0) " – ${InvoiceText.dateTime(end, isBangla())}" else ""),
                        color = sc.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    // Where the shift was recorded: on a device, or from logins.
                    Text(if (s.optString("source") == "device") StaffReportText.device(s.optString("device"))
                    else StaffReportText.login(s.optInt("acts")),
                        color = sc.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // This note sits inside the items block, so it cannot appear when items is empty, even if
        // "more" is true.
        if (d.optBoolean("more"))
            Text(StaffReportText.more(), modifier = Modifier.testTag("shifts_more"), color = sc.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
    }
    // The kept note is always drawn last, whether or not there are totals or shifts.
    SmallNote(StaffReportText.kept())
}

/**
 * Unlike MyDayPart, this keeps ReportScreen's default period setting and keys the request by bizId
 * rather than shopId.
 */
@Composable
fun StaffShiftsPart(kind: String, bizId: String) {
    ReportScreen("staff_shifts", extra = JSONObject().put("kind", kind).put("bizId", bizId),
        content = { d -> StaffShiftsContent(d) })
}
