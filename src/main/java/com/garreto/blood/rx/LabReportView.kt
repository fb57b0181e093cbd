/*
 * Compose screens that list a doctor's lab orders and open a full lab report. DoctorLabsCard wraps
 * DoctorLabList, and each list row summarises one order. The "See report" action on a row stores
 * that order's id, and that id opens LabReportDialog. The dialog loads the order through
 * RxNet.labOrder, renders it with LabReportView and offers sharing and, in some cases, a lab
 * rating. LabReportView draws banners, grouped results and photos, and can expand earlier versions
 * through OldVersionCard; ReportBanner and ReportPhotos are shared by both report views.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.Photo
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.DetailDialog
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.lab.LabReportPdf
import com.garreto.blood.listings.RateApi
import com.garreto.blood.listings.RateBases
import com.garreto.blood.listings.RateCheck
import com.garreto.blood.listings.RateDialog
import com.garreto.blood.listings.RateGate
import com.garreto.blood.listings.RateMemory
import com.garreto.blood.listings.RatePrompts
import com.garreto.blood.shop.print.DocShareSheet
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

/** The doctor's list of lab orders; an opened, reported one can be read in [LabReportDialog]. */
@Composable
fun DoctorLabList(labs: List<DoctorLab>) {
    val cs = MaterialTheme.colorScheme
    // Id of the order whose report dialog is open, or null when no dialog is shown; it is set by a
    // row's "See report" action and cleared when the dialog is dismissed.
    var viewId by remember { mutableStateOf<String?>(null) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        labs.forEachIndexed { i, lab ->
            if (i > 0) HorizontalDivider()
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The status picks the tag colours: "reported" uses tertiary, "cancelled" uses
                // error, and any other status uses the neutral surface-variant pair.
                val (tagBg, tagTxt) = when (lab.status) {
                    "reported" -> cs.tertiaryContainer to cs.onTertiaryContainer
                    "cancelled" -> cs.errorContainer to cs.onErrorContainer
                    else -> cs.surfaceVariant to cs.onSurfaceVariant
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        lab.labName.ifBlank { tr("Lab", "ল্যাব") },
                        style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f),
                    )
                    Tag(RxNetText.labStatus(lab.status), tagBg, tagTxt)
                }
                // Joins the test names and one day with " · ", using reportedAt when it is
                // positive and createdAt otherwise; blank parts are dropped, so tests ["CBC",
                // "TSH"] give "CBC, TSH · <day>", and an order with no tests shows only the day.
                SmallNote(
                    listOf(
                        lab.tests.joinToString(", "),
                        Rules.formatDayDhaka(lab.reportedAt.takeIf { it > 0 } ?: lab.createdAt),
                    ).filter { it.isNotBlank() }.joinToString(" · "),
                )
                val rep = lab.report
                // The result summary needs all three conditions; a reported order that is not
                // open, or has no report, falls to the locked note below instead.
                if (lab.status == "reported" && lab.open && rep != null) {
                    // Only flagged items without the long mark count here, so a flagged long
                    // result never appears in this preview line.
                    val flagged = rep.items.filter { it.flag.isNotBlank() && !it.long }
                    if (flagged.isNotEmpty()) {
                        // At most four flagged results are named, and the rest become a count: six
                        // flagged items show the first four followed by " +2".
                        val more = if (flagged.size > 4) " +" + num(flagged.size - 4) else ""
                        Text(
                            tr("High/low: ", "বেশি/কম: ") +
                                flagged.take(4).joinToString(", ") {
                                    val u = if (it.unit.isNotBlank()) " " + it.unit else ""
                                    it.test + " " + it.result + u + " (" + RxNetText.flag(it.flag) + ")"
                                } + more,
                            color = cs.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    } else if (rep.items.isNotEmpty()) {
                        // Reached only when nothing qualifies as flagged but results exist, so the
                        // row still says how many results there are.
                        SmallNote(tr("${rep.items.size} result(s)", num(rep.items.size) + "টা ফল"))
                    }
                    if (lab.partial) SmallNote(LabReportText.partialLine(lab.pending))
                    if (lab.correctedAt != null) SmallNote(LabReportText.correctedLine(lab.correctedAt))
                    // A review value of "paid" means the doctor has not yet replied, so the row
                    // points to the Reports section.
                    if (lab.review == "paid") {
                        SmallNote(tr("Not replied yet — reply from Reports", "রোগীকে এখনো জানাননি — \"রিপোর্ট\" থেকে জানান"))
                    }
                    if (lab.comment.isNotBlank()) {
                        Text(
                            tr("You told the patient: ", "রোগীকে জানিয়েছিলেন: ") + lab.comment,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // Shown alongside the comment above when the report was corrected after that
                    // comment was written.
                    if (lab.commentOutdated) {
                        SmallNote(tr("Your comment was written before the correction", "আপনার মন্তব্য সংশোধনের আগের"))
                    }
                    // Setting viewId makes the dialog call at the end of this function open for
                    // this order.
                    SmallAction(tr("See report", "রিপোর্ট দেখুন"), R.drawable.ic_list_alt, { viewId = lab.id }, Modifier, true)
                } else if (lab.status == "reported") {
                    Row(verticalAlignment = Alignment.Top) {
                        AppIcon(
                            R.drawable.ic_privacy_tip, null,
                            Modifier
                                .padding(top = 2.dp)
                                .size(16.dp),
                            cs.onSurfaceVariant,
                        )
                        Spacer(Modifier.width(6.dp))
                        SmallNote(RxNetText.labLocked(lab.review))
                    }
                }
            }
        }
    }
    // The dialog is opened with self = true, which turns off rating; dismissing it sets viewId
    // back to null and closes it.
    viewId?.let { LabReportDialog(it, true) { viewId = null } }
}

/** The doctor's "Test reports" card. Renders nothing when there is no lab order
 *  and no [emptyNote]; with no lab order, [emptyNote] shows instead. */
@Composable
fun DoctorLabsCard(labs: List<DoctorLab>, emptyNote: String? = null) {
    val cs = MaterialTheme.colorScheme
    // With no orders and no note the card is skipped entirely; when labs is empty past this point
    // emptyNote is non-null, so orEmpty below only satisfies the type.
    if (labs.isEmpty() && emptyNote == null) return
    Card(colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow)) {
        Column(
            Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                tr("Test reports", "পরীক্ষার রিপোর্ট"),
                color = cs.primary,
                style = MaterialTheme.typography.labelLarge,
            )
            if (labs.isEmpty()) SmallNote(emptyNote.orEmpty()) else DoctorLabList(labs)
        }
    }
}

/** Loads one lab order and shows it in a detail dialog with sharing/printing.
 *  Outside [self] and [review] reading, a reported order may prompt to rate the lab. */
@Composable
fun LabReportDialog(
    orderId: String,
    self: Boolean = false,
    review: Boolean = false,
    onStatus: () -> Unit = {},
    onDismiss: () -> Unit,
) {
    val ctx = LocalContext.current
    var order by remember { mutableStateOf<LabOrder?>(null) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var sharing by remember { mutableStateOf(false) }
    var reload by remember { mutableIntStateOf(0) }
    // The load runs again whenever orderId changes or reload is incremented by the "Try again"
    // button.
    LaunchedEffect(orderId, reload) {
        val result = try {
            Result.success(RxNet.labOrder(orderId, self))
        } catch (e: Throwable) {
            // A timeout is a failure to show; any other cancellation ends the effect.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess {
            // A success replaces the order and clears any earlier error; a failure only sets
            // errorMsg and keeps a report that is already loaded on screen.
            order = it
            errorMsg = null
        }
        result.exceptionOrNull()?.let { errorMsg = it.userText() }
    }
    // Rating is offered only when the dialog is opened neither for the viewer's own order nor for
    // review reading, and RateGate is consulted only in that case.
    val rateEligible = !self && !review
    val rateOn = rateEligible && RateGate.rememberOn("lab")
    // The rating check is remembered per orderId, so opening another order starts with no check.
    var rate by remember(orderId) { mutableStateOf<RateCheck?>(null) }
    var showRate by remember { mutableStateOf(false) }
    var rateKey by remember { mutableIntStateOf(0) }
    // The order the rating works on: only a reported order with a report and a known lab.
    val current = order?.takeIf { rateOn && it.status == "reported" && it.report != null && it.labId.isNotBlank() }
    // The effect is keyed on the ids rather than the order object, so a reload that returns the
    // same order does not repeat the check; only a change of ids or a rateKey bump runs it again.
    val curOrderId = current?.id
    val curLabId = current?.labId
    LaunchedEffect(curOrderId, curLabId, rateKey) {
        // Nothing is checked when the order cannot be rated.
        if (current == null) return@LaunchedEffect
        val result = try {
            Result.success(RateApi.check("lab", current.labId))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // A failed check is ignored, so rate stays null and neither the rate button nor the
        // closing prompt appears.
        result.onSuccess { rate = it }
    }
    // Closing may queue a rating prompt when the lab can be rated, has no rating yet and
    // RateMemory reports this order as seen for the first time; onDismiss is then called in every
    // case.
    val close = {
        val check = rate
        if (current != null && check != null && check.canRate && check.rating == null && RateMemory.firstTime(ctx, "lab", current.id)) {
            RatePrompts.show(RatePrompts.Prompt("lab", current.labId, current.labName, RateBases.lab(current.tests, current.report?.reportedAt), check))
        }
        onDismiss()
    }
    // Every way of dismissing the dialog goes through close, so the rating prompt is considered on
    // each exit.
    DetailDialog(close) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            val shown = order
            val error = errorMsg
            if (shown != null) {
                LabReportView(shown, review)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                    val check = rate
                    // Same conditions as the prompt in close, but without the first-time check, so
                    // the button stays available on every visit.
                    if (current != null && check != null && check.canRate && check.rating == null) {
                        TextButton({ showRate = true }) { Text(tr("Rate the lab", "ল্যাবকে রেটিং দিন")) }
                    }
                    TextButton({ sharing = true }) { Text(tr("Share", "শেয়ার")) }
                }
            }
            if (error != null) {
                Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                // Retry is offered only when nothing is loaded; an error shown under a loaded
                // report, such as a sharing error, has no retry button.
                if (shown == null) TextButton({ reload++ }) { Text(tr("Try again", "আবার চেষ্টা করুন")) }
            }
            // The spinner shows only while neither an order nor an error is present, which is the
            // state during the first load.
            if (shown == null && error == null) CircularProgressIndicator()
        }
    }
    val shownRate = rate
    // The rating dialog needs a ratable order and a finished check; showRate is set by the "Rate
    // the lab" button.
    if (showRate && current != null && shownRate != null) {
        RateDialog(
            "lab", current.labId, current.labName,
            RateBases.lab(current.tests, current.report?.reportedAt), shownRate,
            onDismiss = { showRate = false },
        ) {
            // After a rating is submitted the dialog closes and rateKey is incremented, which
            // reruns the check and replaces rate with the fresh result.
            showRate = false
            rateKey++
        }
    }
    val shareOrder = order
    // The order is copied to shareOrder so every sharing callback works on the order shown when
    // sharing opened; sharing errors are written to errorMsg and appear under the report.
    if (sharing && shareOrder != null) {
        DocShareSheet(
            tr("Share or print the report", "রিপোর্ট শেয়ার বা প্রিন্ট"),
            { sharing = false },
            { errorMsg = it },
            { c -> LabReportPdf.images(c, shareOrder) },
            { c, files -> LabReportPdf.shareImages(c, files) },
            { c -> LabReportPdf.share(c, shareOrder) },
            { c -> LabReportPdf.print(c, shareOrder) },
        )
    }
}

/** The report: lab header, order facts, banners, grouped results, photos and
 *  earlier versions of the given [LabOrder]. */
@Composable
fun LabReportView(o: LabOrder, showObjection: Boolean = false) {
    val cs = MaterialTheme.colorScheme
    // Whether the earlier versions are expanded; it starts collapsed and is toggled by the
    // versions action.
    var old by remember { mutableStateOf(false) }
    Text(o.labName, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
    // Only the non-blank parts among address, phone and licence are joined, and the licence gets a
    // label, so a lab with only a phone shows just the number.
    val labLine = listOfNotNull(
        o.labAddress.takeIf { it.isNotBlank() },
        o.labPhone.takeIf { it.isNotBlank() },
        o.labLicense.takeIf { it.isNotBlank() }?.let { tr("Licence: ", "লাইসেন্স: ") + it },
    ).joinToString(" · ")
    if (labLine.isNotBlank()) SmallNote(labLine)
    // The patient line leaves out a missing age and leaves out the report day unless it is
    // positive.
    Text(
        listOfNotNull(
            o.patientName,
            o.patientAge?.let { tr("$it yrs", num(it) + " বছর") },
            o.report?.reportedAt?.takeIf { it > 0 }?.let { Rules.formatDayDhaka(it) },
        ).joinToString(" · "),
        color = cs.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
    // These banners come before the report check, so a held, withdrawn or objected order shows
    // them even when it has no report.
    if (o.status == "held") ReportBanner(LabReportText.heldLab(o.billDue), cs.secondaryContainer, cs.onSecondaryContainer, tr("The patient does not see it yet.", "রোগী এখনো দেখছেন না।"))
    if (o.status == "withdrawn") ReportBanner(tr("Taken back", "তুলে নেওয়া হয়েছে") + (o.withdrawnAt?.let { " — " + Rules.formatDayDhaka(it) } ?: ""), cs.errorContainer, cs.onErrorContainer, LabReportText.reasonLine(o.withdrawReason))
    // showObjection picks the lab-facing wording; LabReportDialog passes its review flag here.
    if (o.objection != null) ReportBanner(if (showObjection) LabReportText.objectedLab else LabReportText.objectedPatient(o.objection), cs.errorContainer, cs.onErrorContainer)
    // Without a report the view ends after the header and status banners.
    val rep = o.report ?: return

    if (o.correctedAt != null) ReportBanner(LabReportText.correctedLine(o.correctedAt), cs.tertiaryContainer, cs.onTertiaryContainer, sub = LabReportText.reasonLine(o.correctReason))
    if (o.partial) ReportBanner(LabReportText.partialLine(o.pending), cs.secondaryContainer, cs.onSecondaryContainer)
    // Results grouped under their group name. Groups stay in first-appearance
    // order; consecutive runs make the sections.
    rep.items.fold(mutableListOf<Pair<String, MutableList<LabResult>>>()) { acc, it ->
        val last = acc.lastOrNull()
        if (last != null && last.first == it.group) last.second += it else acc += it.group to mutableListOf(it)
        acc
    }.forEach { (group, results) ->
        Card(colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow)) {
            Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // A blank group name gives a section without a heading.
                if (group.isNotBlank()) Text(group, color = cs.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                results.forEach {
                    val u = if (it.unit.isNotBlank()) " " + it.unit else ""
                    val fl = if (it.flag.isNotBlank()) " (" + RxNetText.flag(it.flag) + ")" else ""
                    // Every flagged result, including long ones, is listed here in the error
                    // colour with its flag text after the value and unit.
                    Text(it.test + ": " + it.result + u + fl, color = if (it.flag.isNotBlank()) cs.error else cs.onSurface, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
    if (rep.note.isNotBlank()) Text(rep.note, style = MaterialTheme.typography.bodyMedium)
    // Photos come after the note and before the writer line; a photo that fails to decode leaves
    // no gap.
    ReportPhotos(rep.photos)
    if (o.reportedByName.isNotBlank()) {
        Text(
            LabReportText.writerLine(o.reportedByName),
            color = cs.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    // The versions action appears only when earlier versions exist, and its label shows their
    // count.
    if (o.versions.isNotEmpty()) {
        SmallAction(
            tr("Earlier versions (${o.versions.size})", "আগের সংস্করণ (" + num(o.versions.size) + ")"),
            R.drawable.ic_history,
            { old = !old },
            Modifier.heightIn(min = 48.dp).testTag("lab_old_versions"),
        )
        // When expanded, old versions are shown in the order of the versions list, below the
        // current report.
        if (old) o.versions.forEach { v -> OldVersionCard(v) }
    }
}

/** An old version shown as the report looked then: every result that was on it,
 *  each with its own flag in its own colour. */
@Composable
private fun OldVersionCard(v: LabVersion) {
    val cs = MaterialTheme.colorScheme
    Card(colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow)) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The heading joins the version number, the sent day when it is positive, and the
            // author when not blank.
            Text(
                listOfNotNull(
                    tr("Version ${v.version}", "সংস্করণ " + num(v.version)),
                    v.sentAt?.takeIf { it > 0 }?.let { Rules.formatDayDhaka(it) },
                    v.byName.takeIf { it.isNotBlank() },
                ).joinToString(" · "),
                color = cs.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall,
            )
            // The reason and the partial note come from the version itself, not from the current
            // order.
            if (v.reason.isNotBlank()) SmallNote(LabReportText.reasonLine(v.reason))
            if (v.partial) SmallNote(LabReportText.partialLine(v.pending))
            // Each result is coloured by its own flag, so a value that was flagged then stays red
            // even if the current report cleared it.
            v.items.forEach { r ->
                val unit = if (r.unit.isNotBlank()) " " + r.unit else ""
                val flag = if (r.flag.isNotBlank()) " (" + RxNetText.flag(r.flag) + ")" else ""
                Text(
                    r.test + ": " + r.result + unit + flag,
                    color = if (r.flag.isNotBlank()) cs.error else cs.onSurface,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            if (v.note.isNotBlank()) Text(v.note, style = MaterialTheme.typography.bodySmall)
            ReportPhotos(v.photos)
        }
    }
}

/**
 * A full-width card in the given colours with a semibold main line and a smaller second line; the
 * default empty sub means no second line is drawn.
 */
@Composable
private fun ReportBanner(text: String, bg: Color, fg: Color, sub: String = "") {
    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = bg, contentColor = fg)) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(text, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            if (sub.isNotBlank()) Text(sub, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Report photos; each one is decoded once per photo string and remembered,
 *  and one that does not decode draws nothing. */
@Composable
private fun ReportPhotos(photos: List<String>) {
    // Each decode is remembered under its photo string, so the same string is not decoded again on
    // recomposition; a failed decode returns null and is skipped.
    photos.forEach { p ->
        val bmp = remember(p) { Photo.decodeImage(p) }
        if (bmp != null) Image(
            bitmap = bmp, tr("Report photo", "রিপোর্টের ছবি"),
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)),
            contentScale = ContentScale.FillWidth,
        )
    }
}
