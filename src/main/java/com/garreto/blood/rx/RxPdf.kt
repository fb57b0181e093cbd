/*
 * Renders one prescription onto an A4 PdfDocument in a single top-to-bottom pass, then writes it
 * to a file that share, print and images hand on to DocShare. Inside write, the local helpers
 * share the mutable page, canvas, pageNo and y cursor. writeText measures each piece with
 * StaticLayout and calls newPage when the piece would cross the bottom margin. newPage finishes
 * the current page, starts the next one and redraws the patient header from pageHeader. The
 * document is closed in a finally block, so each exit path releases it.
 */
package com.garreto.blood.rx

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Base64
import com.garreto.blood.core.LifoloTypeface
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Practice
import com.garreto.blood.doctor.Specialties
import com.garreto.blood.shop.print.DocShare
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Writes the prescription PDF. A4 portrait: the doctor's block beside the verification QR, the
 * patient, then Complaints → Findings → Diagnosis → Medicines → Tests → Advice → Diet → Exercises →
 * Come again, the notice and the footer. Breaks the page when a piece will not fit and repeats the
 * patient header on every new page.
 */
object RxPdf {

    /**
     * Sizes are in PDF points, and M is the margin on every side, so the full text width is W - 2
     * * M = 515.
     */
    private const val W = 595                       // A4 points
    private const val H = 842
    private const val M = 40

    /**
     * A fresh PDF is written on every call before it is shared, and tr picks the chooser title.
     */
    fun share(context: Context, rx: Rx) {
        DocShare.sharePdf(context, write(context, rx),
            tr("Share prescription", "\u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8 \u09b6\u09c7\u09af\u09bc\u09be\u09b0"))
    }

    /**
     * The print job name is the localized prefix followed by the raw, ungrouped code.
     */
    fun print(context: Context, rx: Rx) {
        DocShare.printPdf(context, write(context, rx),
            tr("Prescription ", "\u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8 ") + rx.code)
    }

    /**
     * Nothing is rendered here; the files are shared as they are given, for example the list
     * returned by images.
     */
    fun shareImages(context: Context, images: List<File>) {
        DocShare.shareImages(context, images,
            tr("Share prescription", "\u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8 \u09b6\u09c7\u09af\u09bc\u09be\u09b0"))
    }

    /** One PNG per rendered page of the same PDF. */
    fun images(context: Context, rx: Rx): List<File> =
        DocShare.pdfToPngs(context, write(context, rx), 2f)

    /** The patient + slip, repeated at the top of every new page so a printed page is still identifiable. */
    private fun pageHeader(c: Canvas, rx: Rx, pageNo: Int, paint: TextPaint, alertPaint: TextPaint): Float {
        // y2 starts at the top margin, and the returned value is where page content resumes.
        var y2 = M.toFloat()
        // Blank parts are filtered out before joining, so a missing name or date leaves no empty
        // separator.
        val who = listOf(
            rx.patientName, Rules.formatDayDhaka(rx.createdAt),
            tr("Code ", "\u0995\u09cb\u09a1 ") + RxCode.grouped(rx.code),
            tr("Page $pageNo", "\u09aa\u09be\u09a4\u09be " + num(pageNo))
        )
            .filter { it.isNotBlank() }.joinToString(" · ")
        val alert = RxText.alertLine(rx.patientAllergy, rx.patientPregnant)
        // Each non-blank line is wrapped to the text width in its own paint, and 2 points are
        // added below it. The extra 10 points on return separate the header from the content.
        for ((text, pp) in listOf(who to paint, alert to alertPaint)) {
            if (text.isBlank()) continue
            val sl = StaticLayout.Builder.obtain(text, 0, text.length, pp, W - 2 * M)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build()
            // save, translate and restore let the layout draw at its own origin at (M, y2) without
            // leaving the shift on the canvas.
            c.save(); c.translate(M.toFloat(), y2); sl.draw(c); c.restore()
            y2 += sl.height + 2f
        }
        return y2 + 10f
    }

    fun write(context: Context, rx: Rx): File {
        val regular = LifoloTypeface.regular(context)
        val bold = LifoloTypeface.bold(context)
        val doc = PdfDocument()
        try {
        // Page 1 gets no pageHeader, because the doctor block and the patient line open it.
        var pageNo = 1
        var page = doc.startPage(PdfDocument.PageInfo.Builder(W, H, pageNo).create())
        var c = page.canvas
        var y = M.toFloat()

        val primary = Color.rgb(0x1F, 0x6F, 0x78)
        val muted = Color.rgb(0x55, 0x5F, 0x60)

        // Each call builds a new TextPaint, so later changes such as textAlign on one paint do not
        // leak into others.
        fun paint(size: Float, b: Boolean = false, color: Int = Color.BLACK) = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = size
            typeface = if (b) bold else regular
            this.color = color
        }

        // PdfDocument allows only one open page, so the current page is finished before the next
        // one is started.
        fun newPage() {
            doc.finishPage(page)
            pageNo++
            page = doc.startPage(PdfDocument.PageInfo.Builder(W, H, pageNo).create())
            c = page.canvas
            y = pageHeader(c, rx, pageNo, paint(10f, true), paint(10f, true, Color.RED))
        }

        fun writeText(
            text: String,
            paint: TextPaint,
            maxWidth: Int = W - 2 * M,
            startX: Float = M.toFloat(),
            space: Float = 4f
        ) {
            // Blank text draws nothing and leaves y unchanged, so empty fields leave no gap.
            if (text.isBlank()) return
            val sl = StaticLayout.Builder.obtain(text, 0, text.length, paint, maxWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build()
            // The whole layout is measured first; if its bottom would pass H - M = 802, the block
            // moves to a new page as a whole and is not split.
            if (y + sl.height > H - M) {
                newPage()
            }
            c.save(); c.translate(startX, y); sl.draw(c); c.restore(); y += sl.height + space
        }

        /** The separator line under a section. */
        fun writeLine() {
            // The rule is drawn at the current y across the text width, and no page check is made
            // before it.
            val line = Paint().apply { color = 0xFFCCCCCC.toInt(); strokeWidth = 1f }
            c.drawLine(M.toFloat(), y, (W - M).toFloat(), y, line); y += 8f
        }

        /** Draw a label + body block — the shape every flexible section takes. */
        fun writeBlock(title: String, body: String) {
            // A blank body also suppresses the title.
            if (body.isBlank()) return
            writeText(title, paint(11f, true, primary), space = 1f)
            writeText(body, paint(11f))
        }

        // The verification QR, top-right.
        val qr = Qr.bitmap(rx.verifyUrl, 270)
        if (qr != null) {
            val s = 90
            // x = 595 - 40 - 90 = 465, so the QR spans 465 to 555 and ends at the right margin.
            c.drawBitmap(Bitmap.createScaledBitmap(qr, s, s, false), (W - M - s).toFloat(), y, null)
        }
        // headerTop keeps the top of the doctor block, so the code can be placed under the QR
        // after the block has moved y.
        val headerTop = y
        // The doctor's block keeps clear of the QR column.
        val headW = W - 2 * M - 90 - 12
        writeText(rx.doctorName, paint(18f, true), maxWidth = headW, space = 2f)
        val tag = Practice.rxHeaderTag(rx)
        if (tag != null) writeText(tag, paint(11f, true, primary), maxWidth = headW, space = 2f)
        writeText(rx.degrees, paint(11f), maxWidth = headW, space = 2f)
        if (rx.specialties.isNotEmpty()) {
            writeText(rx.specialties.joinToString(", ") { Specialties.label(it) },
                paint(11f, color = primary), maxWidth = headW, space = 2f)
        }
        if (rx.regNo.isNotBlank()) {
            // A blank doctorType falls back to "doctor".
            writeText(Practice.regLine(rx.doctorType.ifBlank { "doctor" }, rx.system, rx.regNo),
                paint(10f, color = muted), maxWidth = headW, space = 2f)
        }
        writeText(
            listOf(rx.chamberName, rx.chamberAddress, rx.chamberPhone)
                .filter { it.isNotBlank() }.joinToString(", "),
            paint(10f, color = muted), maxWidth = headW
        )

        // The code, centred under the QR.
        val codeX = 510f
        // codeTop is the bottom edge of the QR. The label baseline sits 10 points below it and the
        // code baseline 23 points below it.
        val codeTop = headerTop + 90
        val label = paint(7f, color = muted).apply { textAlign = Paint.Align.CENTER }
        c.drawText(tr("Code", "\u0995\u09cb\u09a1"), codeX, codeTop + 10f, label)
        val mono = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 11f; typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD); textAlign = Paint.Align.CENTER
            letterSpacing = 0.08f
        }
        c.drawText(RxCode.grouped(rx.code), codeX, codeTop + 23f, mono)
        // y becomes the lower of the doctor block and the code. For example, with headerTop 40 the
        // code ends at 158, so a shorter doctor block still resumes at 158.
        y = maxOf(y, codeTop + 28f)
        writeText(tr("Verify: ", "\u09af\u09be\u099a\u09be\u0987: ") + rx.code,
            paint(8f, color = muted), maxWidth = W - 2 * M)

        if (rx.cancelled) writeText(tr("CANCELLED", "\u09ac\u09be\u09a4\u09bf\u09b2"), paint(14f, true, Color.RED))
        writeLine()

        writeText("${rx.patientLine}        ${tr("Date: ", "\u09a4\u09be\u09b0\u09bf\u0996: ")}${Rules.formatDayDhaka(rx.createdAt)}",
            paint(12f, true))
        val alert = RxText.alertLine(rx.patientAllergy, rx.patientPregnant).takeIf { it.isNotBlank() }
        if (alert != null) writeText(alert, paint(12f, true, Color.RED))
        writeLine()

        // mode chooses the complaints and advice titles and decides whether medicines are printed.
        val mode = Practice.rxMode(rx)
        writeBlock(RxText.complaintsTitle(mode), rx.complaints)
        writeBlock(tr("Findings", "\u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be\u09af\u09bc \u09aa\u09be\u0993\u09af\u09bc\u09be"),
            rx.findings.entries.joinToString(" · ") { "${RxText.finding(it.key)}: ${it.value}" })
        writeBlock(tr("Diagnosis", "\u09b0\u09cb\u0997\u09a8\u09bf\u09b0\u09cd\u09a3\u09af\u09bc"), rx.diagnosis)

        // Medicines, left out for physiotherapy and psychology.
        if (rx.medicines.isNotEmpty() && mode != Practice.RxMode.PHYSIO && mode != Practice.RxMode.PSYCH) {
            writeText("℞", paint(22f, true, primary), space = 2f)
            rx.medicines.forEachIndexed { i, it ->
                writeText("${num(i + 1)}. ${it.title}", paint(12f, true), space = 1f)
                val line = listOf(RxText.howTo(it, mode), it.note).filter { s -> s.isNotBlank() }.joinToString(" — ")
                // The dosage and note line is indented 16 points under the medicine title and
                // narrowed by the same amount.
                writeText(line, paint(11f), maxWidth = W - 2 * M - 16, startX = (M + 16).toFloat(), space = 6f)
            }
        }

        if (rx.tests.isNotEmpty()) {
            // Tests become newline-separated bullet lines under a single title.
            writeBlock(tr("Tests", "\u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be"), rx.tests.joinToString("\n") { "• $it" })
            // The suggested place is printed only when the test list is non-empty.
            if (rx.testPlace.isNotBlank()) writeText(
                tr("Suggested place: ", "\u0995\u09b0\u09be\u09a4\u09c7 \u09aa\u09be\u09b0\u09c7\u09a8: ") + rx.testPlace,
                paint(10f, color = muted)
            )
        }

        // A section title from rules overrides the advice title chosen by mode.
        writeBlock(rx.rules?.section ?: RxText.adviceTitle(mode), rx.advice)

        rx.diet?.let { diet ->
            for (k in diet.written) {
                writeText(RxDiet.label(k), paint(11f, true,
                    if (k == "avoid") Color.rgb(0xB3, 0x26, 0x1E) else primary), space = 1f)
                writeText(diet[k], paint(11f))
            }
        }

        // Exercises, with their picture where one is attached.
        if (rx.exercises.isNotEmpty()) {
            writeText(tr("Exercises", "\u09ac\u09cd\u09af\u09be\u09af\u09bc\u09be\u09ae"), paint(11f, true, primary), space = 2f)
            for (ex in rx.exercises) {
                val pic = 56
                // 64 points are reserved for the picture and its gap, so a picture is not cut at
                // the bottom of a page.
                if (y + pic + 8 > H - M) newPage()
                val rowTop = y
                // The thumbnail is Base64-decoded. Any failure, or a null result from
                // decodeByteArray, yields a row without a picture. Cancellation is rethrown unless
                // it is a timeout.
                val bmp = ex.thumb?.let {
                    try {
                        val b = Base64.decode(it, Base64.DEFAULT)
                        BitmapFactory.decodeByteArray(b, 0, b.size)
                    } catch (e: Throwable) {
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        null
                    }
                }
                // With a picture, the text starts at 40 + 56 + 10 = 106 and its width shrinks by
                // 66, to 449.
                val textX = if (bmp != null) M + pic + 10f else M.toFloat()
                val textW = W - 2 * M - if (bmp != null) pic + 10 else 0
                if (bmp != null) c.drawBitmap(Bitmap.createScaledBitmap(bmp, pic, pic, true), M.toFloat(), rowTop, null)
                writeText(ex.name, paint(12f, true), textW, textX, 1f)
                writeText(ex.line, paint(11f), textW, textX, 1f)
                writeText(ex.note, paint(10f, color = muted), textW, textX, 1f)
                // When the text is shorter than the picture, the next row still starts below the
                // picture.
                if (bmp != null && y < rowTop + pic) y = rowTop + pic
                y += 8f
            }
        }

        // The block appears only when a follow-up date is set, and a non-blank note is appended
        // after " · ".
        rx.followUpDate?.let { d ->
            val note = if (rx.followUpNote.isBlank()) "" else " · ${rx.followUpNote}"
            writeBlock(tr("Come again", "\u0986\u09ac\u09be\u09b0 \u09a6\u09c7\u0996\u09be\u09ac\u09c7\u09a8"), Rules.formatDate(d) + note)
        }

        // A notice from rules takes precedence; psychology mode without one gets the psychiatrist
        // note.
        if ((rx.rules?.notice != null) || mode == Practice.RxMode.PSYCH) {
            writeText(rx.rules?.notice ?: Practice.psychiatristNote(), paint(11f, true, primary))
        }

        // Footer, pushed to the bottom of the last page.
        y = maxOf(y, (H - M - 24).toFloat())
        writeText(tr("Issued on Vitacrest. Scan the QR to check it is genuine.",
            "Vitacrest-\u09a4\u09c7 \u09a6\u09c7\u0993\u09af\u09bc\u09be \u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8\u0964 \u0986\u09b8\u09b2 \u0995\u09bf \u09a8\u09be \u09a6\u09c7\u0996\u09a4\u09c7 QR \u09b8\u09cd\u0995\u09cd\u09af\u09be\u09a8 \u0995\u09b0\u09c1\u09a8\u0964"),
            paint(8f, color = muted))

        // The last page must be finished before writeTo.
        doc.finishPage(page)
        // Every character of the code other than ASCII letters, digits and hyphens becomes "_", so
        // the name is usable as a file name. A later call for the same code overwrites the file.
        val img = File(DocShare.dir(context), "prescription-${rx.code.replace(Regex("[^A-Za-z0-9-]"), "_")}.pdf")
        // use closes the stream after writeTo, even if writing fails.
        img.outputStream().use { doc.writeTo(it) }
        return img
        } finally {
            // The document is closed after writeTo has finished writing the whole file, or when drawing or writing fails.
            doc.close()
        }
    }
}
