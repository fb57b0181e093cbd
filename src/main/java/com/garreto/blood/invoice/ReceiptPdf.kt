/*
 * Turns an Invoice into a receipt PDF and passes the file to DocShare to print, share or convert
 * to PNG. Every public entry point goes through write, which picks the page geometry from the
 * paper string and then calls draw. draw lays out the header, the item lines, the totals, the QR
 * code and the footer from top to bottom through a Sheet cursor. Sheet holds the vertical position
 * y and the current page and canvas; its text, row and line methods call room before drawing and
 * then move y down. A roll receipt is drawn twice: first on a Sheet with no document to measure
 * its height, then on a single page exactly that tall.
 */
package com.garreto.blood.invoice

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.pdf.PdfDocument
import android.print.PrintAttributes
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import androidx.core.content.res.ResourcesCompat

import com.garreto.blood.R
import com.garreto.blood.core.LifoloTypeface
import com.garreto.blood.core.tr
import com.garreto.blood.rx.Qr
import com.garreto.blood.shop.print.DocShare
import com.garreto.blood.shop.print.ThermalText

import java.io.File
import java.util.concurrent.CancellationException

import kotlin.math.ceil

import kotlinx.coroutines.TimeoutCancellationException

/**
 * Draws an [Invoice] as a receipt PDF, on A4 or on a 58 or 80 mm roll, and
 * prints, shares or rasterises it.
 */
object ReceiptPdf {

    /**
     * Paper code for A4; fileName tests the same literal "a4" to decide whether to add a size
     * suffix.
     */
    const val A4 = "a4"

    /**
     * A thermal choice always means the 80 mm roll, so the 58 mm roll is reached only through the
     * overloads that take a string.
     */
    private fun paperOf(thermal: Boolean) = if (thermal) "80" else A4

    /** A4 in points. */
    private const val A4_W = 595
    /**
     * Page height in PDF points; an A4 receipt that runs longer continues on further pages of this
     * height.
     */
    private const val A4_H = 842
    /**
     * Roll page widths in points (1/72 inch): 227 pt is about 80 mm and 164 pt about 58 mm.
     */
    private const val NARROW_W = 227
    private const val NARROW58_W = 164

    private val TEAL = Color.rgb(0x1F, 0x6F, 0x78)
    private val GREY = Color.rgb(0x55, 0x5F, 0x60)
    private val RED = Color.rgb(0xC6, 0x28, 0x28)

    /**
     * A new file is written on every call before it is shared.
     */
    fun share(context: Context, inv: Invoice, paper: String, localized: Boolean) {
        val file = write(context, inv, paper, localized)
        DocShare.sharePdf(context, file, tr("Share receipt", "রসিদ শেয়ার"))
    }

    /** Renders the 80 mm receipt to PNG images. */
    fun image(context: Context, inv: Invoice, localized: Boolean): List<File> {
        // Always renders the 80 mm roll, whatever paper the caller uses elsewhere.
        val pdf = write(context, inv, "80", localized)
        return DocShare.pdfToPngs(context, pdf, 3f, 1)
    }

    fun shareImage(context: Context, images: List<File>) {
        DocShare.shareImages(context, images, tr("Share receipt", "রসিদ শেয়ার"))
    }

    fun write(context: Context, inv: Invoice, thermal: Boolean, localized: Boolean): File =
        write(context, inv, paperOf(thermal), localized)

    fun share(context: Context, inv: Invoice, thermal: Boolean, localized: Boolean) =
        share(context, inv, paperOf(thermal), localized)

    /** [paper] is "58", "80" or [A4]. */
    fun print(context: Context, inv: Invoice, paper: String, localized: Boolean) {
        // Paper strings that are not "80" or "58" get an A4 layout from write and ISO A4 media
        // here, so the drawing and the print media match.
        val file = write(context, inv, paper, localized)
        val media = when (paper) {
            "80" -> DocShare.rollMedia(80)
            "58" -> DocShare.rollMedia(58)
            else -> PrintAttributes.MediaSize.ISO_A4
        }
        DocShare.printPdf(
            context, file,
            tr("Receipt ", "রসিদ ") + ThermalText.latin(inv.no),
            media!!
        )
    }

    fun print(context: Context, inv: Invoice, thermal: Boolean, localized: Boolean) =
        print(context, inv, paperOf(thermal), localized)

    fun fileName(inv: Invoice, thermal: Boolean): String = fileName(inv, paperOf(thermal))

    /**
     * Uses the invoice number, or the id if the number is blank, and turns every character other
     * than an ASCII letter, digit or hyphen into an underscore. For example, number "INV/12 A" on
     * paper "80" gives "receipt-INV_12_A-80mm.pdf"; on "a4" it gives "receipt-INV_12_A.pdf".
     */
    fun fileName(inv: Invoice, paper: String): String =
        "receipt-${inv.no.ifBlank { inv.id }.replace(Regex("[^A-Za-z0-9-]"), "_")}" +
            (if (paper == "a4") "" else "-${paper}mm") + ".pdf"

    /** Draws the whole receipt onto [sheet]; [thermal] selects the roll layout. */
    private fun draw(
        context: Context,
        sheet: Sheet,
        inv: Invoice,
        localized: Boolean,
        regular: Typeface,
        bold: Typeface,
        thermal: Boolean,
    ) {
        // Text scale: smaller on a roll, smaller still on a 58 mm one.
        val k = if (thermal) (if (sheet.w < 200) 0.62f else 0.72f) else 1f
        // Headings are centred on a roll.
        val head = if (thermal) Layout.Alignment.ALIGN_CENTER else Layout.Alignment.ALIGN_NORMAL

        // Content width between the margins: 595 − 80 = 515 on A4, and 227 − 20 = 207 on the 80 mm
        // roll.
        val w = (sheet.w - 2 * sheet.m).toInt()
        val ui = paint(k, bold, regular, 8f, bold = true, color = TEAL)

        // Logo and brand name at the top right.
        val canvas = sheet.canvas
        // The canvas is null during the measuring pass, so the brand mark is skipped there. It
        // never moves y; instead, the A4 name and address are narrowed by 70 to keep the top right
        // corner free.
        if (canvas != null) {
            // If the drawable fails to load, coroutine cancellation is rethrown unless it is a
            // timeout; any other failure just leaves out the icon, and the brand name is still
            // drawn.
            val logo: Drawable? = try {
                ResourcesCompat.getDrawable(context.resources, R.drawable.ic_water_drop, null)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }
            // Icon size in points, never below 7: 10 × 0.62 on 58 mm gives 6 and becomes 7, 10 ×
            // 0.72 on 80 mm gives 7, and A4 gives 10.
            val s = (10 * k).toInt().coerceAtLeast(7)
            val nw = ui.measureText("Slipmark")
            // The label is right-aligned to the margin, and the icon sits just left of it with a 2
            // pt gap.
            val at = sheet.w - sheet.m - nw
            if (logo != null) {
                logo.mutate()?.let { d ->
                    d.setTint(TEAL)
                    d.setBounds((at - s - 2).toInt(), sheet.y.toInt(),
                        (at - 2).toInt(), sheet.y.toInt() + s)
                    d.draw(canvas)
                }
            }
            // Baseline just above the icon's bottom edge, so the text lines up with the icon.
            canvas.drawText("Slipmark", at, sheet.y + s - 1.5f, ui)
        }

        sheet.text(
            inv.bizName,
            paint(k, bold, regular, if (thermal) 15f else 18f, bold = true),
            w = if (thermal) w else w - 70,
            gap = 1f,
            align = head
        )
        // Address and phone.
        sheet.text(
            listOf(
                inv.bizAddress,
                inv.bizPhone.takeIf { it.isNotBlank() }
                    ?.let { tr("Phone: ", "ফোন: ") + ThermalText.latin(it) }
                    ?: ""
            )
                .filter { it.isNotBlank() }
                .joinToString(if (thermal) "\n" else " · "),
            paint(k, bold, regular, 10f, color = GREY),
            w = if (thermal) w else w - 70,
            align = head
        )

        sheet.line(TEAL)
        sheet.text(
            tr("RECEIPT", "রসিদ") + " · " + InvoiceKinds.label(inv.kind),
            paint(k, bold, regular, 12f, bold = true, color = TEAL),
            gap = 2f,
            align = head
        )
        // The date gets 55% of the width instead of the default 36%, because it is wider than an
        // amount.
        sheet.row(
            "${tr("No.", "নং")} ${ThermalText.latin(inv.no)}", drawDigits(localized, InvoiceText.dateTime(inv.issuedAt, localized)),
            paint(k, bold, regular, 10f, bold = true),
            paint(k, bold, regular, 10f),
            amountW = (w * 0.55f).toInt()
        )
        if (inv.customerName.isNotBlank()) {
            sheet.text(
                tr("Customer: ", "গ্রাহক: ") + inv.customerName,
                paint(k, bold, regular, 10f)
            )
        }
        InvoiceText.issuedLine(inv)?.let {
            sheet.text(it, paint(k, bold, regular, 10f))
        }
        if (inv.offline) {
            sheet.text(
                tr("Offline receipt — it can be checked once online",
                    "অফলাইন রসিদ — ইন্টারনেট এলে যাচাই হবে") +
                (inv.deviceId.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""),
                paint(k, bold, regular, 8f, color = GREY)
            )
        }
        // Both watermarks are drawn below the current y and rotated about the page's centre line;
        // save and restore keep the rotation from affecting later drawing, and y does not move.
        if (inv.demo) {
            // Diagonal watermark across the receipt.
            sheet.canvas?.let { c0 ->
                val mark = paint(k, bold, regular, if (thermal) 48f else 96f, bold = true,
                    color = Color.GRAY)
                mark.alpha = 60
                mark.textAlign = Paint.Align.CENTER
                val y = sheet.y + if (thermal) 70f else 200f
                c0.save(); c0.rotate(-30f, sheet.w / 2f, y)
                c0.drawText(tr("DEMO", "ডেমো"), sheet.w / 2f, y, mark)
                c0.restore()
            }
            sheet.text(tr("DEMO — not a real receipt", "ডেমো — আসল রসিদ নয়"),
                paint(k, bold, regular, 10f, bold = true, color = GREY))
        }
        if (inv.isVoid) {
            sheet.canvas?.let { canvas ->
                val mark = paint(k, bold, regular, if (thermal) 44f else 72f, bold = true,
                    color = RED)
                mark.alpha = 90
                mark.textAlign = Paint.Align.CENTER
                val y = sheet.y + if (thermal) 50f else 120f
                canvas.save(); canvas.rotate(-18f, sheet.w / 2f, y)
                canvas.drawText(tr("VOID", "বাতিল"), sheet.w / 2f, y, mark)
                canvas.restore()
            }
            sheet.text(
                tr("VOID", "বাতিল") + if (inv.voidText.isNotBlank())
                    " — ${tr("reason: ", "কারণ: ")}${inv.voidText}" else "",
                paint(k, bold, regular, 11f, bold = true, color = RED))
        }

        sheet.line()
        // Each item takes two rows: the numbered name with its amount, then a grey line indented
        // by 10 with quantity, unit, price and any discount.
        inv.lines.forEachIndexed { i, line ->
            sheet.row(
                drawDigits(localized, "${i + 1}. ") + line.name,
                drawMoney(localized, line.amount),
                paint(k, bold, regular, 10.5f),
                paint(k, bold, regular, 10.5f, bold = true),
                gap = 0f
            )
            val qty = buildString {
                append(drawDigits(localized, InvoiceText.qty(line.qty, localized)))
                if (line.unit.isNotBlank()) append(" ").append(line.unit)
                append(" × ").append(drawMoney(localized, line.price))
                // Amounts up to 0.004 count as zero here and in the totals below, so no row is
                // printed for them.
                if (line.disc > 0.004)
                    append(" − ").append(tr("disc ", "ছাড় ")).append(drawMoney(localized, line.disc))
            }
            sheet.text(qty, paint(k, bold, regular, 9f, color = GREY),
                x = sheet.m + 10f, w = w - 10, gap = 4f)
        }

        // Totals: subtotal, optional discount, each fee, bold total, paid, then optional credited,
        // due and refund rows.
        sheet.line(dotted = true)
        val mono = paint(k, bold, regular, 10.5f)
        sheet.row(tr("Subtotal", "উপমোট"), drawMoney(localized, inv.subtotal), mono)
        if (inv.disc > 0.004) sheet.row(tr("Discount", "ছাড়"), "− ${drawMoney(localized, inv.disc)}", mono)
        for (f in inv.fees) sheet.row(InvoiceKinds.feeLabel(f.label), drawMoney(localized, f.amount), mono)
        sheet.row(tr("Total", "মোট"), drawMoney(localized, inv.total),
            paint(k, bold, regular, 13f, bold = true),
            paint(k, bold, regular, 13f, bold = true), gap = 4f)
        sheet.row(tr("Paid", "দেওয়া হয়েছে"), drawMoney(localized, inv.paid), mono)
        if (inv.credited > 0.004)
            sheet.row(tr("Returned, off the due", "ফেরতে বাকি থেকে বাদ"), "− ${drawMoney(localized, inv.credited)}", mono)
        if (inv.due > 0.004)
            sheet.row(tr("Due", "বাকি"), drawMoney(localized, inv.due),
                paint(k, bold, regular, 11f, bold = true, color = RED),
                paint(k, bold, regular, 11f, bold = true, color = RED))
        if (inv.refunded > 0.004) {
            sheet.row(tr("Given back", "ফেরত"), "− ${drawMoney(localized, inv.refunded)}", mono)
            // Amount kept after refunds, never below zero: paid 500 and refunded 120 gives 380,
            // while refunded 600 gives 0.
            sheet.row(tr("Kept", "হাতে রইল"), drawMoney(localized, (inv.paid - inv.refunded).coerceAtLeast(0.0)), mono)
        }
        // One small grey line per payment; the reference is added only when it is not blank, and
        // the time only when at is positive.
        for (p in inv.payments) {
            sheet.text(
                InvoiceKinds.method(p.method) + " " + drawMoney(localized, p.amount) +
                    (p.ref.takeIf { it.isNotBlank() }?.let { " · ${ThermalText.latin(it)}" } ?: "") +
                    (if (p.at > 0) " · ${InvoiceText.dateTime(p.at, localized)}" else ""),
                paint(k, bold, regular, 8.5f, color = GREY),
                gap = 1f
            )
        }

        sheet.line()
        // QR for checking the receipt: centred on a roll, at the left margin on A4.
        val link = inv.link
        // The whole QR block is skipped when the invoice has no link.
        if (link.isNotBlank()) {
            val q = (if (thermal) 84 else 92)
            // Reserves space for the QR plus its caption so that on A4 they stay on the same page;
            // on a roll room never breaks the page.
            sheet.room(q + 30f)
            val x = if (thermal) (sheet.w - q) / 2f else sheet.m
            // If Qr.bitmap returns null, no image is drawn but the space and the caption remain.
            // The scaled copy uses no filtering, keeping the modules sharp.
            val bmp = Qr.bitmap(link, 270)
            if (bmp != null) sheet.canvas?.drawBitmap(
                Bitmap.createScaledBitmap(bmp, q, q, false), x, sheet.y, null
            )
            // Caption: below the QR on a roll, beside it on A4.
            val token = inv.verifyCode.ifBlank { link.substringAfterLast('/', link) }
            val caption = tr("check this receipt", "রসিদ যাচাই করুন")
            val shown = "slipmark.example/v/$token — $caption"
            if (thermal) {
                // drawBitmap does not move the cursor, so y is moved past the QR by hand before
                // the caption goes below it.
                sheet.y += q + 4f
                sheet.text(shown, paint(k, bold, regular, 9f, bold = true),
                    align = Layout.Alignment.ALIGN_CENTER)
            } else {
                // On A4 the caption starts 20 pt below the QR's top, to its right. y then goes to
                // whichever is lower: the end of the text or the QR's bottom plus 6.
                val top = sheet.y
                sheet.y += 20f
                sheet.text(shown, paint(k, bold, regular, 10f, bold = true),
                    w = w - q - 14, x = sheet.m + q + 14f)
                sheet.text(
                    tr("Scan the QR to see that it is genuine (business, number, date, total, status).",
                        "আসল কি না দেখতে QR স্ক্যান করুন (প্রতিষ্ঠান, নম্বর, তারিখ, মোট, অবস্থা)।"),
                    paint(k, bold, regular, 8.5f, color = GREY),
                    w = w - q - 14, x = sheet.m + q + 14f)
                sheet.y = maxOf(sheet.y, top + q + 6f)
            }
        }
        sheet.text(tr(
            "Issued on Slipmark. The app takes no money.",
            "Slipmark-তে দেওয়া রসিদ। অ্যাপ কোনো টাকা নেয় না।"),
            paint(k, bold, regular, 8f, color = GREY),
            gap = 1f,
            align = if (thermal) Layout.Alignment.ALIGN_CENTER else Layout.Alignment.ALIGN_NORMAL)
        // When the invoice has no footer of its own, the default note from InvoiceText is printed.
        sheet.text(
            inv.footer.ifBlank { InvoiceText.footerNote() },
            paint(k, bold, regular, 8f, bold = true, color = GREY),
            align = if (thermal) Layout.Alignment.ALIGN_CENTER else Layout.Alignment.ALIGN_NORMAL
        )
    }

    private fun drawDigits(localized: Boolean, s: String) = InvoiceText.digits(s, localized)
    private fun drawMoney(localized: Boolean, amount: Double) = InvoiceText.money(amount, localized)
    /**
     * Size is scaled by k; for example, 10 on the 58 mm roll gives 6.2.
     */
    private fun paint(
        k: Float, boldFace: Typeface, regularFace: Typeface, sp: Float,
        bold: Boolean = false, color: Int = Color.BLACK
    ): TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = sp * k
        typeface = if (bold) boldFace else regularFace
        this.color = color
    }

    /** A cursor that knows when a page has run out. */
    class Sheet(
        val doc: PdfDocument?,
        val w: Int,
        val pageH: Int?,
        val m: Float,
    ) {
        /**
         * Set only between start and finish; both stay null for the whole measuring pass.
         */
        var page: PdfDocument.Page? = null
        var canvas: Canvas? = null
        /**
         * Page numbers start at 1 and go up by one for each page started.
         */
        private var pageNo = 0
        var y = m

        /**
         * Always resets y to the top margin. Without a document, no page is opened, so the canvas
         * stays null.
         */
        fun start(height: Int) {
            y = m
            if (doc == null) return
            val p = doc.startPage(PdfDocument.PageInfo.Builder(w, height, ++pageNo).create())
            page = p
            canvas = p?.canvas
        }

        fun finish() {
            page?.let { doc?.finishPage(it) }
            page = null
            canvas = null
        }

        /**
         * Only a Sheet with a fixed page height breaks pages: if the block would cross the bottom
         * margin, the page is finished and a fresh one starts with y back at the margin.
         */
        fun room(needed: Float) {
            if (pageH != null && y + needed > pageH - m) {
                finish()
                start(pageH)
            }
        }

        /**
         * Width is floored at 10, so a very narrow column still lays out.
         */
        fun layout(s: String, p: TextPaint, width: Int, align: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL):
                StaticLayout = StaticLayout.Builder
            .obtain(s, 0, s.length, p, width.coerceAtLeast(10))
            .setAlignment(align)
            .build()

        /**
         * Does nothing without a canvas, so the measuring pass only adds up heights.
         */
        fun drawAt(l: StaticLayout, x: Float, top: Float) {
            val c = canvas ?: return
            c.save(); c.translate(x, top); l.draw(c); c.restore()
        }

        /**
         * Blank text is skipped with no gap. The text is laid out first, so room sees its full
         * height and moves the whole block to the next page rather than splitting it.
         */
        fun text(
            s: String,
            p: TextPaint,
            w: Int = (this.w - 2 * m).toInt(),
            x: Float = m,
            gap: Float = 3f,
            align: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL
        ) {
            if (s.isBlank()) return
            val l = layout(s, p, w, align)
            room(l.height.toFloat())
            drawAt(l, x, y)
            y += l.height + gap
        }

        /**
         * Left column width is the content width minus amountW minus 6. On A4: amountW = 515 ×
         * 0.36 = 185, so the left column is 324, and the right column starts at 595 − 40 − 185 =
         * 370 and ends at the right margin.
         */
        fun row(left: String, right: String, p: TextPaint,
                rp: TextPaint = p, amountW: Int = ((w - 2 * m) * 0.36f).toInt(),
                gap: Float = 2f) {
            val lw = (w - 2 * m).toInt() - amountW - 6
            val l = layout(left, p, lw, Layout.Alignment.ALIGN_NORMAL)
            val r = layout(right, rp, amountW, Layout.Alignment.ALIGN_OPPOSITE)
            val h = maxOf(l.height, r.height).toFloat()
            room(h)
            drawAt(l, m, y)
            drawAt(r, (w - m - amountW), y)
            y += h + gap
        }

        /**
         * Takes an 8 pt band and draws the rule 2 pt below its top.
         */
        fun line(color: Int = Color.LTGRAY, dotted: Boolean = false) {
            room(8f)
            canvas?.drawLine(m, y + 2f, w - m, y + 2f, Paint().apply {
                this.color = color
                strokeWidth = 0.8f
                if (dotted) pathEffect = DashPathEffect(floatArrayOf(3f, 3f), 0f)
            })
            y += 8f
        }
    }

    /**
     * The document is closed in finally even if drawing or writing throws; the output stream is
     * closed by use.
     */
    fun write(context: Context, inv: Invoice, paper: String, localized: Boolean): File {
        val reg = LifoloTypeface.regular(context)
        val bold = LifoloTypeface.bold(context)
        val doc = PdfDocument()
        try {

        if (paper == "80" || paper == "58") {
            val narrow = paper == "58"
            // A roll is one page as tall as its content: drawn once without a
            // document to measure it, then drawn for real.
            val width = if (narrow) NARROW58_W else NARROW_W
            // The margin is 7 pt on 58 mm and 10 pt on 80 mm.
            val k = if (narrow) 7.0f else 10f
            val measure = Sheet(null, width, null, k)
            draw(context, measure, inv, localized, reg, bold, true)
            // The page is 14 pt taller than the measured end: a measured y of 612.3 gives
            // ceil(626.3) = 627.
            val measured = measure.y

            val out = Sheet(doc, width, null, k)
            out.start(ceil(measured + 14.0).toInt())
            draw(context, out, inv, localized, reg, bold, true)
            out.finish()
        } else {
            // A4 uses a 40 pt margin and a fixed page height, so long receipts flow onto further
            // pages.
            val out = Sheet(doc, A4_W, A4_H, 40f)
            out.start(A4_H)
            draw(context, out, inv, localized, reg, bold, thermal = false)
            out.finish()
        }

        // Reuses fileName, so writing the same invoice and paper again replaces the earlier file
        // in DocShare.dir.
        val file = File(DocShare.dir(context), fileName(inv, paper))
        file.outputStream().use { doc.writeTo(it) }
        return file
        } finally {
            doc.close()
        }
    }
}
