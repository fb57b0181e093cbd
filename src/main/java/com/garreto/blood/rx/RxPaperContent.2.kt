/*
 * Builds one prescription's paper layout as a single column, top to bottom: letterhead, patient
 * row, alert, written sections, and a closing code line. The mode from Practice.rxMode decides the
 * complaints and advice titles, the medicine instructions, and whether the medicine and psychiatry
 * parts appear. Each section is drawn only when its data is non-blank or non-empty, so a sparse
 * prescription shrinks rather than showing empty headings. The caller supplies the colour scheme,
 * the exercise switch, the own flag passed to ExerciseView, and an optional QR bitmap.
 */
package com.garreto.blood.rx

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.doctor.Practice
import com.garreto.blood.doctor.Practice.RxMode
import com.garreto.blood.doctor.Specialties

/**
 * Renders one prescription as paper: letterhead, patient line, the written
 * sections and the verification code.
 */
@Composable
fun RxPaperContent(rx: Rx, scheme: ColorScheme, exercises: Boolean, own: Boolean, qr: Bitmap?) {
    // Worked out once and reused by the complaints title, the medicine gate, the per-medicine
    // instructions, the advice title and the psychiatry note.
    val mode = Practice.rxMode(rx)

    Column(
        Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Letterhead: the doctor's heading, and the verification QR when there is one.
        Row {
            // The weight gives the heading column all width left over, which pushes the QR column
            // to the right edge.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                NameWithTag(rx.doctorName, Practice.rxHeaderTag(rx), MaterialTheme.typography.titleLarge)
                if (rx.degrees.isNotBlank()) {
                    Text(rx.degrees, style = MaterialTheme.typography.bodyMedium)
                }
                if (rx.specialties.isNotEmpty()) {
                    Text(
                        rx.specialties.joinToString(", ") { Specialties.label(it) },
                        style = MaterialTheme.typography.bodyMedium,
                        color = scheme.primary,
                    )
                }
                // A blank doctorType is replaced by "doctor" before the registration line is
                // built.
                if (rx.regNo.isNotBlank()) {
                    Text(
                        Practice.regLine(rx.doctorType.ifBlank { "doctor" }, rx.system, rx.regNo),
                        style = MaterialTheme.typography.bodySmall,
                        color = scheme.onSurfaceVariant,
                    )
                }
                // The address appears only alongside a chamber name, and a blank address is
                // filtered out so no trailing ", " is left.
                if (rx.chamberName.isNotBlank()) {
                    Text(
                        listOf(rx.chamberName, rx.chamberAddress).filter { it.isNotBlank() }.joinToString(", "),
                        style = MaterialTheme.typography.bodySmall,
                        color = scheme.onSurfaceVariant,
                    )
                }
            }
            // With no bitmap, the QR image and the code under it are both skipped, and the code
            // appears only in the closing verify line.
            if (qr != null) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Image(
                        qr.asImageBitmap(),
                        tr("Verification QR", "\u09af\u09be\u099a\u09be\u0987\u09af\u09bc\u09c7\u09b0 QR"),
                        Modifier.size(84.dp),
                    )
                    QrCodeText(rx.code)
                }
            }
        }
        // The tag is added to the paper rather than replacing it, so a cancelled prescription
        // still shows all its content.
        if (rx.cancelled) {
            Tag(tr("Cancelled", "বাতিল"), scheme.errorContainer, scheme.onErrorContainer)
        }
        HorizontalDivider()
        Row {
            // The weight lets a long patient line wrap while the date stays at the right.
            Text(
                rx.patientLine,
                Modifier.weight(1f),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                Rules.formatDayDhaka(rx.createdAt),
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
        }
        // Allergy / pregnancy alert, shown only when there is something to say.
        val alertLine = RxText.alertLine(rx.patientAllergy, rx.patientPregnant)
        if (alertLine.isNotBlank()) {
            Surface(
                Modifier.fillMaxWidth().testTag("rx_paper_alert"),
                shape = RoundedCornerShape(10.dp),
                color = scheme.errorContainer,
            ) { Text(alertLine, Modifier.padding(10.dp), color = scheme.onErrorContainer) }
        }

        // The title depends on the mode, so the same complaints text can carry a different
        // heading.
        val complaints = RxText.complaintsTitle(mode)
        if (rx.complaints.isNotBlank()) PaperBlock(complaints, rx.complaints)
        // Entries are joined in the map's iteration order, each as label: value; for example, two
        // entries give "A: 120/80 · B: 72", where A and B are the labels from RxText.finding.
        if (rx.findings.isNotEmpty()) {
            PaperBlock(
                tr("Findings", "\u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be\u09af\u09bc \u09aa\u09be\u0993\u09af\u09bc\u09be"),
                rx.findings.entries.joinToString(" · ") { (k, v) -> "${RxText.finding(k)}: $v" },
            )
        }
        if (rx.diagnosis.isNotBlank()) {
            PaperBlock(tr("Diagnosis", "\u09b0\u09cb\u0997\u09a8\u09bf\u09b0\u09cd\u09a3\u09af\u09bc"), rx.diagnosis)
        }

        // In PHYSIO and PSYCH modes the whole medicine list, glyph included, is left off the paper
        // even when it has entries.
        if (rx.medicines.isNotEmpty() && mode != RxMode.PHYSIO && mode != RxMode.PSYCH) {
            // The Rx glyph, drawn as text.
            Text("℞", color = scheme.primary, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            rx.medicines.forEachIndexed { i, m ->
                Row {
                    // Numbering starts at one from the zero-based index, and the fixed 26dp width
                    // keeps every title aligned after one- or two-digit numbers.
                    Text("${num(i + 1)}.", Modifier.width(26.dp), style = MaterialTheme.typography.bodyLarge)
                    Column {
                        Text(
                            m.title, fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        // The instruction text depends on both the medicine and the mode, and a
                        // blank result adds no line.
                        val how = RxText.howTo(m, mode)
                        if (how.isNotBlank()) {
                            Text(how, style = MaterialTheme.typography.bodyMedium, color = scheme.onSurfaceVariant)
                        }
                        if (m.note.isNotBlank()) {
                            Text(m.note, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
                        }
                    }
                }
            }
        }

        if (rx.tests.isNotEmpty()) {
            // One bullet per line; for example, ["CBC", "ESR"] becomes "• CBC" and "• ESR" on two
            // lines.
            PaperBlock(tr("Tests", "পরীক্ষা"), rx.tests.joinToString("\n") { "• $it" })
            // The doctor's suggested place for the tests.
            if (rx.testPlace.isNotBlank()) {
                Text(
                    tr("Suggested place: ", "করাতে পারেন: ") + rx.testPlace +
                        tr(
                            " (or anywhere you like)",
                            " (\u099a\u09be\u0987\u09b2\u09c7 \u0985\u09a8\u09cd\u09af \u099c\u09be\u09af\u09bc\u0997\u09be\u09a4\u09c7\u0993)",
                        ),
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.onSurfaceVariant,
                )
            }
        }
        // The rules may rename the advice section; otherwise the mode's title is used.
        if (rx.advice.isNotBlank()) {
            PaperBlock(rx.rules?.section ?: RxText.adviceTitle(mode), rx.advice)
        }
        val diet = rx.diet
        if (diet != null) {
            // Blocks follow the order of diet.written, one per key, and each body is fetched with
            // diet.get.
            diet.written.forEach { key ->
                PaperBlock(
                    RxDiet.label(key), diet.get(key),
                    // The "avoid" block is coloured as an error.
                    if (key == "avoid") scheme.error else null,
                )
            }
        }
        // Both the caller's switch and a non-empty list are needed before the exercise view is
        // shown.
        if (exercises && rx.exercises.isNotEmpty()) {
            ExerciseView(rx, own)
        }
        // The note is appended after " · " only when it is non-blank; for example, a note
        // "fasting" gives the formatted date, then " · fasting".
        rx.followUpDate?.let { due ->
            PaperBlock(
                tr("Come again", "আবার দেখাবেন"),
                Rules.formatDate(due) + if (rx.followUpNote.isNotBlank()) " · ${rx.followUpNote}" else "",
            )
        }

        // The rules' notice, or the standing note for psychiatry.
        if (rx.rules?.notice != null || mode == RxMode.PSYCH) PsychiatristNote(rx.rules?.notice)

        // The bare code, for verifying by hand.
        Text(
            tr("Verify: ", "যাচাই: ") + rx.code,
            style = MaterialTheme.typography.labelSmall,
            color = scheme.onSurfaceVariant,
        )
    }
}
