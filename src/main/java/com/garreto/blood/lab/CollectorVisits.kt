/*
 * Shows a sample collector's home visits as a list with a detail pane, split by segment, and lets
 * the collector mark a sample as taken. CollectorVisitsPage loads all visits through
 * LabCollectorNet and keeps the list and any load error in its own state. It passes only the
 * current segment's visits to CollectorVisitsContent, which draws rows with VisitRow and the
 * chosen visit with CollectorVisitDetail. Marking a visit taken goes through a confirmation
 * dialog, and the saved visit comes back up through onSaved so the page can replace it in its
 * list.
 */
package com.garreto.blood.lab

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.callPhone
import com.garreto.blood.core.ui.isTwoPane
import com.garreto.blood.core.ui.openUrl
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.rx.RxText
import com.garreto.blood.work.WorkListDetail
import com.garreto.blood.work.phoneText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** একটা ভিজিটের বিস্তারিত — খোলা থাকলে সময়, ঠিকানা, ফোন ও "নেওয়া হয়েছে" বোতাম **/
@Composable
fun CollectorVisitContent(
    v: CollectorVisit, error: String?,
    onMap: (String) -> Unit, onCall: (String) -> Unit, onTaken: () -> Unit,
) {
    val c = MaterialTheme.colorScheme
    val h = v.home
    Column(
        Modifier.fillMaxWidth().testTag("collector_visit"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The name heading is drawn only in the two-pane layout, and a blank name shows as "-".
        if (isTwoPane()) Text(v.patientName.ifBlank { "-" }, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
        (ageGender(v)).takeIf { it.isNotBlank() }?.let {
            Text(it, style = MaterialTheme.typography.bodyMedium, color = c.onSurfaceVariant)
        }
        // Tests become rounded chips that wrap onto new lines when one row is too narrow.
        if (v.tests.isNotEmpty()) FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            v.tests.forEach { t ->
                Surface(shape = RoundedCornerShape(12.dp), color = c.secondaryContainer) {
                    Text(t, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp))
                }
            }
        }
        // Open visits get contact details and the taken button. A closed visit shows its
        // collection time in the primary color, or the no-need text when collectedAt is null.
        if (v.open) {
            collectorTime(h).takeIf { it.isNotBlank() }?.let {
                Text(LabCollectorText.time(it), fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyLarge, modifier = Modifier.testTag("collector_time"))
            }
            // Address, phone and note each appear only when the home record exists and that field
            // is not blank. The map and call actions pass the raw value to the caller.
            h?.address?.takeIf { it.isNotBlank() }?.let { a ->
                IconLine(R.drawable.ic_location_on, a, c.onSurface)
                SmallAction(LabCollectorText.openMap(), R.drawable.ic_location_on,
                    { onMap(a) }, Modifier.testTag("collector_map"))
            }
            h?.phone?.takeIf { it.isNotBlank() }?.let { p ->
                IconLine(R.drawable.ic_call, phoneText(p), c.onSurface)
                SmallAction(LabCollectorText.call(), R.drawable.ic_call,
                    { onCall(p) }, Modifier.testTag("collector_call"))
            }
            h?.note?.takeIf { it.isNotBlank() }?.let { IconLine(R.drawable.ic_edit_note, it) }
            // The message from the last failed save, if any, sits just above the taken button.
            ErrorText(error)
            Button(
                onTaken, Modifier.fillMaxWidth().padding(top = 4.dp).testTag("collector_taken")
            ) { CollectorTakenLabel() }
        } else Text(v.collectedAt?.let { LabCollectorText.takenAt(InvoiceText.dateTime(it, isBangla())) }
            ?: LabCollectorText.noNeed(),
            style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Bold,
            color = if (v.collectedAt != null) c.primary else c.onSurfaceVariant,
            modifier = Modifier.testTag("collector_done"))
    }
}

/**
 * Dialog state for one visit: sure keeps the confirmation dialog open, confirmed marks a save in
 * flight, and err holds the last save failure.
 */
@Composable
private fun CollectorVisitDetail(visit: CollectorVisit, onSaved: (CollectorVisit) -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var sure by remember { mutableStateOf(false) }
    var confirmed by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    // The taken button only opens the dialog, and nothing is sent until the dialog's own button is
    // pressed.
    CollectorVisitContent(visit, err, { openUrl(ctx, mapsUrl(it)) }, { callPhone(ctx, it) },
        { sure = true })
    //  সেভ চলার সময় ডায়লগ বন্ধ করা যায় না
    if (sure) FormDialog(LabCollectorText.sampleTakenAsk(), { if (!confirmed) sure = false },
        {
            Text(LabCollectorText.sampleTakenText(), color = MaterialTheme.colorScheme.onSurfaceVariant)
        },
        {
            TextButton({
                // Setting confirmed first disables both dialog buttons and blocks dismissal until
                // the request ends. It also clears any earlier error.
                confirmed = true; err = null
                scope.launch {
                    try {
                        val saved = LabCollectorNet.taken(visit.id)
                        sure = false
                        // If the server returns null, the visit is copied locally into the "done"
                        // segment with collectedAt set to now, so onSaved always receives a visit.
                        onSaved(saved ?: visit.copy(seg = "done", collectedAt = System.currentTimeMillis()))
                    } catch (e: Throwable) {
                        // Cancellation from leaving the composition is rethrown so the coroutine
                        // stops. A timeout is also a CancellationException, but it is treated as
                        // an ordinary failure and shown.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        // On failure the dialog closes and the message stays in err, where
                        // CollectorVisitContent shows it.
                        err = e.userText(); sure = false
                    } finally {
                        // Reset on every outcome so the buttons work again when the dialog is
                        // reopened.
                        confirmed = false
                    }
                }
            }, enabled = !confirmed, modifier = Modifier.testTag("collector_taken_ok")) {
                CollectorTakenLabel()
            }
        },
        {
            TextButton({ sure = false }, enabled = !confirmed) { Text(LabCollectorText.cancel()) }
        },
    )
}

/** একটা ট্যাবের ভেতরের রোগী তালিকা — ডেটা ও রিফ্রেশ বাইরে থেকে আসে **/
@Composable
fun CollectorVisitsContent(
    items: List<CollectorVisit>?, seg: String, err: String?, onRetry: () -> Unit,
    selected: String?, onSelect: (String?) -> Unit, onTaken: (CollectorVisit) -> Unit,
) {
    // Any segment other than "ahead" or "done" gets the today empty text.
    val empty = when (seg) {
        "ahead" -> LabCollectorText.emptyAhead()
        "done" -> LabCollectorText.emptyDone()
        else -> LabCollectorText.emptyToday()
    }
    // Rows are keyed and selected by visit id, and the detail pane uses CollectorVisitDetail with
    // onTaken as its save callback. err also goes to the toolbar, but only once items is non-null.
    WorkListDetail(
        items, { it.id }, selected, onSelect, { it.patientName.ifBlank { "-" } }, empty,
        error = err, onRetry = onRetry,
        toolbar = { if (items != null) ErrorText(err) },
        row = { v, sel, click -> VisitRow(v, sel, click) },
    ) { v -> CollectorVisitDetail(v, onTaken) }
}

/** ভিজিট লোড করে সেগমেন্ট অনুযায়ী তালিকা দেখায় */
@Composable
fun CollectorVisitsPage(
    seg: String, selected: String?, onSelect: (String?) -> Unit, go: (String) -> Unit,
    refresh: Int,
) {
    val ctx = LocalContext.current
    var items by remember { mutableStateOf<List<CollectorVisit>?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    // The retry callback bumps tick. Together with the caller's refresh counter it keys the load
    // effect, so a change to either one reloads.
    var tick by remember { mutableIntStateOf(0) }
    LaunchedEffect(refresh, tick) {
        // A failed load keeps the earlier list and only sets err. A successful load clears err.
        try { items = LabCollectorNet.visits(); err = null } catch (e: Throwable) {
            if (e is CancellationException && e !is kotlinx.coroutines.TimeoutCancellationException) throw e
            err = e.userText()
        }
    }
    //  নির্বাচিত ভিজিট অন্য সেগমেন্টে থাকলে সেখানে পুনর্নির্দেশ
    LaunchedEffect(items, selected, seg) {
        // Example: if selected is "42", that visit is in "done" and seg is "today", this calls
        // go("visits/done?id=42"). An id that is not loaded, or is already in this segment, does
        // nothing.
        val v = items?.firstOrNull { it.id == selected }
        if (selected != null && v != null && v.seg != seg) go("visits/${v.seg}?id=${v.id}")
    }
    // Only visits in the current segment reach the list, while the redirect effect above searches
    // all of them.
    CollectorVisitsContent(items?.filter { it.seg == seg }, seg, err, { tick++ }, selected,
        onSelect) { v ->
        items = items?.map { if (it.id == v.id) v else it }
        // The saved visit has just replaced the entry with the same id. If it had moved segment
        // and stayed selected, the redirect effect would navigate to that segment, so the
        // selection is cleared.
        onSelect(null)
        android.widget.Toast.makeText(ctx, LabCollectorText.saved(),
            android.widget.Toast.LENGTH_SHORT).show()
    }
}

@Composable
private fun VisitRow(v: CollectorVisit, selected: Boolean, onClick: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    // Selected rows get the secondary container color and a primary border, and every row is at
    // least 56dp tall.
    Surface(
        onClick,
        Modifier.fillMaxWidth().heightIn(min = 56.dp).testTag("collector_visit_row"),
        shape = RoundedCornerShape(12.dp),
        color = if (selected) cs.secondaryContainer else cs.surfaceContainerLow,
        border = if (selected) BorderStroke(1.5.dp, cs.primary) else null,
    ) {
        Column(
            Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(v.patientName.ifBlank { "-" }, style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            ageGender(v).takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant)
            }
            // Tests are joined with commas and cut off after two lines.
            if (v.tests.isNotEmpty()) Text(v.tests.joinToString(", "), style = MaterialTheme.typography.bodySmall,
                maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Time and address appear only for open visits, matching the detail pane.
            collectorTime(v.home).takeIf { v.open && it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = cs.primary)
            }
            v.home?.address?.takeIf { v.open && it.isNotBlank() }?.let {
                Text(it, Modifier.testTag("collector_row_address"), color = cs.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

fun ageGender(v: CollectorVisit): String {
    // Bangla formats the number with num and adds বছর. English gives, for example, "34 yrs". A
    // null age is left out.
    val age = v.patientAge?.let { if (isBangla()) "${num(it)} বছর" else "$it yrs" }
    val g = RxText.gender(v.patientGender)
    // Example: age 34 with gender text "Male" gives "34 yrs · Male". A null age with blank gender
    // text gives "", which both callers skip.
    return listOfNotNull(age, g.takeIf { it.isNotBlank() }).joinToString(" · ")
}

/** নিশ্চিত সময় থাকলে সেটা, নইলে রোগীর চাওয়া সময় */
fun collectorTime(home: LabHome?): String {
    // A missing home record gives "", so callers hide the time line.
    if (home == null) return ""
    // A confirmed status with a blank time still falls back to the patient's wanted time.
    if (home.status == "confirmed" && home.time.isNotBlank()) return LabPriceText.visit(home)
    return LabPriceText.wanted(home)
}

/** The label of the "Sample taken" buttons. */
@Composable
private fun CollectorTakenLabel() = Text(LabCollectorText.sampleTaken())

/**
 * The address is percent-encoded into the query, so "Road 5, Dhaka" becomes
 * query=Road%205%2C%20Dhaka.
 */
fun mapsUrl(address: String): String =
    "https://www.google.com/maps/search/?api=1&query=" + Uri.encode(address)
