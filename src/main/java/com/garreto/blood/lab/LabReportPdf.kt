/*
 * Renders a lab order into a multi-page PDF file and hands it to printing, sharing or PNG export.
 * A running cursor `y`, the current `page` and its `canvas` are shared by the local helpers inside
 * `write`. Every drawing step calls `ensure` first, so content that would pass the bottom limit
 * moves onto a fresh page. `print`, `share` and `images` each call `write`, so every call rebuilds
 * and rewrites the file named by `fileName`.
 */
package com.garreto.blood.lab

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Base64

import com.garreto.blood.core.LifoloTypeface
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.rx.LabOrder
import com.garreto.blood.rx.LabReportText
import com.garreto.blood.rx.LabResult
import com.garreto.blood.rx.RxNetText
import com.garreto.blood.rx.RxText
import com.garreto.blood.shop.print.DocShare
import com.garreto.blood.shop.print.ThermalText

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/**
 * Builds a PDF of the lab report using Android's built-in PdfDocument
 * (no external library): header (lab, address, phone, licence), patient +
 * doctor block, then the results grouped by panel — a tidy table of test,
 * result + unit, the reference range and a high/low flag — the note/photos
 * when present, and the reporter line.
 * Handed to the system print / share sheet via [DocShare].
 */
object LabReportPdf {

    /**
     * A4 in PostScript points, the unit PdfDocument page sizes use.
     */
    private const val PAGE_WIDTH = 595
    private const val PAGE_HEIGHT = 842
    private const val MARGIN = 40f

    /**
     * Draws top-down in one pass: header, patient and meta lines, then either a not-ready notice
     * or the report body, then the footer. It closes the document after writing and returns the
     * file in the DocShare directory.
     */
    fun write(context: Context, o: LabOrder): File {
        val regular = LifoloTypeface.regular(context)
        val bold = LifoloTypeface.bold(context)
        val accent = Color.rgb(31, 111, 120)
        val grey = Color.rgb(85, 95, 96)
        val alert = Color.rgb(198, 40, 40)
        fun p(sizeSp: Float, isBold: Boolean = false, color: Int = Color.BLACK) =
            TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                textSize = sizeSp
                typeface = if (isBold) bold else regular
                this.color = color
            }

        val doc = PdfDocument()
        // Usable text width between margins: 595 - 80 = 515 points.
        val width = PAGE_WIDTH - (MARGIN * 2).toInt()
        var pageNo = 1
        var page = doc.startPage(PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNo).create())
        var canvas = page.canvas
        var y = MARGIN

        // StaticLayout always draws at the canvas origin, so the canvas is shifted to (x, top) and
        // restored afterwards.
        fun draw(layout: StaticLayout, x: Float, top: Float) {
            canvas.save(); canvas.translate(x, top); layout.draw(canvas); canvas.restore()
        }

        // Finishes the current page before starting the next, and resets the cursor to the top
        // margin.
        fun newPage() {
            doc.finishPage(page)
            pageNo++
            page = doc.startPage(PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNo).create())
            canvas = page.canvas
            y = MARGIN
        }

        fun ensure(need: Float) {
            // Bottom limit is 842 - 40 - 14 = 788, so with y = 760 a 30-point block (790) starts a
            // new page.
            if (y + need > PAGE_HEIGHT - MARGIN - 14f) newPage()
        }

        fun layout(text: String, paint: TextPaint, w: Int, align: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL) =
            StaticLayout.Builder.obtain(text, 0, text.length, paint, w.coerceAtLeast(10)).setAlignment(align).build()

        fun text(
            t: String, paint: TextPaint, x: Float = MARGIN, w: Int = width, gap: Float = 3f,
        ) {
            // Blank text is skipped entirely, so no gap is added for empty lines.
            if (t.isBlank()) return
            val l = layout(t, paint, w)
            ensure(l.height.toFloat())
            draw(l, x, y)
            y += l.height + gap
        }

        fun rule(color: Int = Color.LTGRAY) {
            ensure(8f)
            canvas.drawLine(MARGIN, y + 2f, MARGIN + width, y + 2f, Paint().apply { this.color = color; strokeWidth = 0.8f })
            y += 8f
        }

        // header
        text(o.labName, p(18f, true), gap = 2f)
        // Blank fields drop out through takeIf/listOfNotNull, so no stray separators appear in the
        // joined line.
        val labLine = listOfNotNull(
            o.labAddress.takeIf { it.isNotBlank() },
            o.labPhone.takeIf { it.isNotBlank() },
            o.labLicense.takeIf { it.isNotBlank() }
                ?.let { tr("Licence: ", "লাইসেন্স: ") + ThermalText.latin(it) },
        ).joinToString(" · ")
        text(labLine, p(9.5f, color = grey), gap = 2f)

        // patient + doctor block
        val ageSuffix = o.patientAge?.let { tr("$it yrs", num(it) + " বছর") }
        val patientLine = listOfNotNull(
            o.patientName.takeIf { it.isNotBlank() },
            ageSuffix,
            RxText.gender(o.patientGender).takeIf { it.isNotBlank() },
        ).joinToString(" · ")
        text(patientLine, p(12f, true), gap = 2f)
        val report = o.report
        val meta = listOfNotNull(
            o.doctorName.takeIf { it.isNotBlank() }?.let { tr("Doctor: ", "ডাক্তার: ") + it },
            report?.reportedAt?.takeIf { it > 0 }?.let { tr("Report: ", "রিপোর্ট: ") + Rules.formatDayDhaka(it) },
            o.correctedAt?.takeIf { it > 0 && report != null }?.let {
                tr("Corrected: ", "সংশোধিত: ") + Rules.formatDayDhaka(it)
            },
            o.code.takeIf { it.isNotBlank() }?.let { tr("Code: ", "কোড: ") + ThermalText.latin(it) },
        ).joinToString(" · ")
        text(meta, p(10f, color = grey))

        rule(accent)

        if (report == null) {
            text(tr("The report is not ready yet.", "রিপোর্ট এখনো তৈরি হয়নি।"), p(12f))
        } else {
            if (o.correctedAt != null) {
                text(
                    LabReportText.correctedLine(o.correctedAt) +
                        " · " + LabReportText.reasonLine(o.correctReason),
                    p(11f, true, alert), gap = 4f,
                )
            }
            if (o.partial) {
                text(LabReportText.partialLine(o.pending), p(11f, true, alert), gap = 4f)
            }

            // results table, grouped by panel
            val testW = (width * 0.38f).toInt()
            val valueW = (width * 0.24f).toInt()
            val refW = (width * 0.26f).toInt()
            val flagW = width - testW - valueW - refW

            // Only consecutive items with the same group are merged, so groups A, A, B, A produce
            // three sections, the second A getting its own title and header.
            val groups = ArrayList<Pair<String, MutableList<LabResult>>>()
            for (r in report.items) {
                if (groups.lastOrNull()?.first != r.group) groups.add(Pair(r.group, mutableListOf(r))) else
                    groups.last().second.add(r)
            }

            fun tableHeader() {
                val hp = p(9.5f, true, grey)
                val h = layout(tr("Test", "পরীক্ষা"), hp, testW).height.toFloat()
                ensure(h + 6f)
                draw(layout(tr("Test", "পরীক্ষা"), hp, testW), MARGIN, y)
                draw(layout(tr("Result", "ফল"), hp, valueW), MARGIN + testW, y)
                draw(layout(tr("Normal", "স্বাভাবিক"), hp, refW), MARGIN + testW + valueW, y)
                draw(layout(tr("High/low", "বেশি/কম"), hp, flagW), MARGIN + testW + valueW + refW, y)
                y += h + 2f
                rule()
            }
            for ((name, rows) in groups) {
                if (name.isNotBlank()) {
                    // keep the group title together with its first rows
                    ensure(40f)
                    text(name, p(12f, true, accent), gap = 2f)
                }
                // The column header is repeated for every group, including groups with a blank
                // name.
                tableHeader()
                for (r in rows) {
                    // Long results skip the table columns and print as the test name followed by
                    // full-width result text.
                    if (r.long) {
                        text(r.test, p(11f, true), gap = 1f)
                        text(r.result, p(11f), gap = 6f)
                        continue
                    }
                    val abnormal = r.flag.isNotBlank()
                    val lt = layout(r.test, p(11f, true), testW - 6)
                    val lv = layout(
                        r.result + if (r.unit.isNotBlank()) " " + r.unit else "",
                        p(11f, abnormal, if (abnormal) alert else Color.BLACK), valueW - 6,
                    )
                    val lr = layout(r.range.ifBlank { "—" }, p(9.5f, color = grey), refW - 6)
                    val lf = layout(RxNetText.flag(r.flag), p(10f, true, alert), flagW)
                    // Prior results are looked up by "code.key". A blank code or a missing entry
                    // yields an empty list and no history line.
                    val history = r.code.isNotBlank().let { if (it) o.history[r.code + "." + r.key] else null }
                        .orEmpty()
                    val hLayout = if (history.isEmpty()) null else layout(
                        tr("Before: ", "আগে: ") + history.take(3).joinToString(", ") { hist ->
                            val f = when (hist.flag) { "high" -> "↑"; "low" -> "↓"; else -> "" }
                            num(hist.result) + f + " (" + Rules.formatDate(hist.at) + ")"
                        },
                        p(8.5f, color = grey), width - 12,
                    )
                    // The row is as tall as its tallest cell plus the history line. For example,
                    // cells of 13, 26, 11 and 13 with a 10-point history line give 36.
                    val rowH = maxOf(lt.height, lv.height, lr.height, lf.height) + (hLayout?.height ?: 0)
                    ensure(rowH + 4f)
                    val rowTop = y
                    draw(lt, MARGIN, rowTop)
                    draw(lv, MARGIN + testW, rowTop)
                    draw(lr, MARGIN + testW + valueW, rowTop)
                    draw(lf, MARGIN + testW + valueW + refW, rowTop)
                    // The history line sits under the tallest cell, indented 12 points, which is
                    // why its width is width - 12.
                    if (hLayout != null) draw(hLayout, MARGIN + 12f, rowTop + maxOf(lt.height, lv.height, lr.height, lf.height))
                    y += rowH + 5f
                }
                y += 4f
            }

            // note + photos
            if (report.note.isNotBlank()) {
                rule()
                text(tr("Note", "নোট"), p(11f, true, accent), gap = 1f)
                text(report.note, p(11f))
            }
            // report photos (base64)
            report.photos.forEach { b64 ->
                val bmp = try {
                    val bytes = Base64.decode(b64, Base64.DEFAULT)
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    null
                } ?: return@forEach
                // The image is scaled to fit both the text width and the page height less margins
                // and 30 points. A 1030x800 bitmap gets min(0.5, 732/800 = 0.915) = 0.5 and is
                // drawn at 515x400. Smaller images are enlarged.
                val scale = minOf(width.toFloat() / bmp.width, (PAGE_HEIGHT - MARGIN * 2 - 30f) / bmp.height)
                val w = bmp.width * scale
                val h = bmp.height * scale
                ensure(h + 8f)
                canvas.drawBitmap(bmp, null, RectF(MARGIN, y, MARGIN + w, y + h), Paint(Paint.FILTER_BITMAP_FLAG))
                y += h + 8f
                // The bitmap is recycled right after drawing, since the page keeps no further use
                // of it.
                bmp.recycle()
            }

            if (o.reportedByName.isNotBlank()) {
                rule()
                text(LabReportText.writerLine(o.reportedByName), p(10.5f, true))
            }
        }

        // footer
        canvas.drawText(tr("Issued on Sanavo.", "Sanavo-তে দেওয়া রিপোর্ট।"), MARGIN, PAGE_HEIGHT - 36f, p(8f, color = grey))

        doc.finishPage(page)
        val file = File(DocShare.dir(context), fileName(o))
        // The finally block closes the document even if writing the stream throws.
        try {
            FileOutputStream(file).use { doc.writeTo(it) }
        } finally {
            doc.close()
        }
        return file
    }

    /**
     * Each call regenerates the PDF before printing, titled with the order code.
     */
    fun print(context: Context, o: LabOrder) =
        DocShare.printPdf(context, write(context, o), tr("Lab report ", "ল্যাব রিপোর্ট ") + o.code)

    fun share(context: Context, o: LabOrder) =
        DocShare.sharePdf(context, write(context, o), tr("Share report", "রিপোর্ট শেয়ার"))

    /** Opens the share sheet for the given report page images. */
    fun shareImages(context: Context, images: List<File>) =
        DocShare.shareImages(context, images, tr("Share report", "রিপোর্ট শেয়ার"))

    /** One PNG per page of the report PDF, rendered at 2x scale. */
    fun images(context: Context, o: LabOrder): List<File> =
        DocShare.pdfToPngs(context, write(context, o), 2f)

    fun fileName(o: LabOrder): String {
        // Falls back to the id when the code is blank, and replaces every character outside
        // letters, digits and hyphen, so "A/12 b" becomes "lab-report-A_12_b.pdf".
        val safe = (o.code.ifBlank { o.id }).replace(Regex("[^A-Za-z0-9-]"), "_")
        return "lab-report-$safe.pdf"
    }
}
