/*
 * Turns a receipt model into ESC/POS print bytes. job picks the paper width in dots and loads the
 * logo when enabled; render lays out the receipt once and paints that same layout onto an ARGB
 * bitmap. mono converts the bitmap to 1-bit, dithering only the rows the logo covers, and trims
 * blank rows at the bottom before EscPos encodes it. The bitmap is recycled once mono has read its
 * pixels.
 */
package com.garreto.blood.shop.print

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import com.garreto.blood.core.LifoloTypeface
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.util.concurrent.CancellationException
import kotlin.math.floor
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Turnkey esc/pos pipeline. Render ([ThermalLayout]) → paint onto a [Bitmap] →
 * convert to 1-bit (dithering the logo band) → encode to ESC/POS bytes.
 */
object ThermalPrint {

    private fun fonts(context: Context): Pair<Typeface, Typeface> =
        LifoloTypeface.regular(context) to LifoloTypeface.bold(context)

    /** Bitmap + the layout it was laid out from. */
    class Rendered(val bitmap: Bitmap, val layout: ThermalLayout.Result)

    /** Render [model] to a bitmap exactly `contentDots` wide. Measurement and
     *  painting share one [layout], so wrapped lines and the page height can
     *  never disagree. */
    fun render(context: Context, model: ThermalReceipt, contentDots: Int,
               logo: Bitmap? = null): Rendered {
        val (reg, bold) = fonts(context)
        val measure = Paint(Paint.ANTI_ALIAS_FLAG)
        // One Paint is reused for every measurement, with typeface and size switched per call, so
        // the widths come from the same fonts that paint uses later.
        val layout = ThermalLayout.layout(model, contentDots, { text, size, isBold ->
            measure.typeface = if (isBold) bold else reg
            measure.textSize = size
            measure.measureText(text)
        }, logo?.let { it.width to it.height })

        // createBitmap rejects a zero height, so an empty layout still gets a one-row bitmap.
        val bmp = Bitmap.createBitmap(contentDots, layout.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        paint(Canvas(bmp), layout.ops, contentDots, layout.height, reg, bold, logo)
        return Rendered(bmp, layout)
    }

    /** Paints [ops] onto [c] over a white background. */
    fun paint(c: Canvas, ops: List<DrawOp>, contentDots: Int, height: Int,
              regular: Typeface, bold: Typeface, logo: Bitmap?) {
        c.drawColor(Color.WHITE)
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        val ink = Paint().apply { color = Color.BLACK; style = Paint.Style.FILL }

        for (op in ops) when (op) {
            is DrawOp.Text -> {
                p.typeface = if (op.bold) bold else regular
                p.textSize = op.size
                // Ops are painted in list order, so inverted white text only shows over something
                // dark painted before it, such as a Box.
                p.color = if (op.invert) Color.WHITE else Color.BLACK
                p.style = Paint.Style.FILL
                // y is the top of the line box; shift down by the ascent to reach the baseline.
                p.textAlign = when (op.align) {
                    DrawOp.Align.LEFT -> Paint.Align.LEFT
                    DrawOp.Align.CENTER -> Paint.Align.CENTER
                    DrawOp.Align.RIGHT -> Paint.Align.RIGHT
                }
                c.drawText(op.text, op.x, op.y - p.fontMetrics.ascent, p)
            }
            is DrawOp.Rule -> {
                var xx = 0f
                while (xx < contentDots) {
                    // Dashed rule: a 4-dot dash every 8 dots, 2 dots high; at 384 dots that gives
                    // 48 dashes, the last starting at 376.
                    c.drawRect(xx, op.y, xx + 4f, op.y + 2f, ink); xx += 8f
                }
            }
            is DrawOp.Ruler -> {
                c.drawRect(0f, op.y, contentDots.toFloat(), op.y + 6f, ink)
                var xx = 0f
                while (xx <= contentDots) {
                    // A 6-dot bar with 2-dot ticks every 48 dots below it; at 384 dots the tick at
                    // xx=384 is moved to start at 382 so part of it stays on the page, and the
                    // canvas clips the rest.
                    val atx = if (xx > contentDots - 2) contentDots - 2f else xx
                    c.drawRect(atx, op.y + 6f, xx + 2f, op.y + 12f, ink); xx += 48f
                }
            }
            is DrawOp.Logo -> {
                if (logo != null) c.drawBitmap(logo, null,
                    RectF(op.x, op.y, op.x + op.w, op.y + op.h), Paint(Paint.FILTER_BITMAP_FLAG))
            }
            is DrawOp.Box -> c.drawRect(op.x, op.y, op.x + op.w, op.y + op.h, ink)
            is DrawOp.Qr -> {
                // If the text cannot be encoded, this op is skipped and nothing is drawn.
                val m = qr(op.text) ?: continue
                // Cells are sized for the matrix plus one spare module on each side, then centred:
                // size 200 with 25 modules gives cell 7 and pad 12.
                val cell = floor(op.size / (m.size + 2)).toInt().coerceAtLeast(1)
                val pad = ((op.size - cell * m.size) / 2).toInt().toFloat()
                for (row in m.indices) for (col in m.indices) if (m[row][col]) {
                    c.drawRect(op.x + pad + col * cell, op.y + pad + row * cell,
                        op.x + pad + col * cell + cell, op.y + pad + row * cell + cell, ink)
                }
            }
            is DrawOp.Stamp -> {
                c.save()
                c.translate(op.cx, op.cy)
                // A negative angle turns the stamp counterclockwise around its centre (cx, cy).
                c.rotate(-25.7831f)
                p.typeface = bold
                p.textSize = op.size
                p.textAlign = Paint.Align.CENTER
                p.style = Paint.Style.STROKE
                p.strokeWidth = 3f
                p.color = Color.BLACK
                val fm = p.fontMetrics
                // Offsetting by half of ascent plus descent centres the glyphs vertically on the
                // rotated origin.
                c.drawText(op.text, 0f, -(fm.ascent + fm.descent) / 2f, p)
                // Puts the shared paint back to fill after the stroked stamp.
                p.style = Paint.Style.FILL
                c.restore()
            }
        }
    }

    /** The module matrix, or null if encoding fails. Cancellation (other than
     *  a timeout) is rethrown. */
    fun qr(text: String): Array<BooleanArray>? = try {
        // Zero width and height with margin 0 give the smallest matrix, one bit per module with no
        // quiet zone.
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, mapOf(EncodeHintType.MARGIN to 0))
        Array(m.height) { y -> BooleanArray(m.width) { x -> m.get(x, y) } }
    } catch (e: Throwable) {
        // Every throwable becomes null except coroutine cancellation, which must propagate; a
        // timeout is treated as an ordinary failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        null
    }

    /**
     * Convert [bmp] to mono; rows inside [band] (dots) are dithered instead.
     * Trailing blank rows are trimmed.
     */
    fun mono(bmp: Bitmap, band: IntRange? = null): Mono {
        val (w, h) = bmp.width to bmp.height
        val px = IntArray(w * h)
        bmp.getPixels(px, 0, w, 0, 0, w, h)
        // The whole image is thresholded first, and the band rows are then overwritten with
        // dithered bits.
        val full = EscPos.toMono(px, w, h)

        if (band != null && !band.isEmpty()) {
            // The band is clamped to the bitmap's rows, e.g. 10..500 on a 300-row image becomes
            // 10..299.
            val f = band.first.coerceIn(0, h - 1)
            val l = band.last.coerceIn(f, h - 1)
            EscPos.dither(px.copyOfRange(f * w, (l + 1) * w), w, l - f + 1).bits
                .copyInto(full.bits, f * full.bytesPerRow)
        }
        return EscPos.trimBottom(full)
    }

    fun job(context: Context, model: ThermalReceipt, pref: PrinterChoice): List<ByteArray> {
        val dots = EscPos.dots(pref.paper)
        val rendered = render(context, model, dots, if (pref.logo) PrinterPrefs.loadLogo(context) else null)
        // The band runs from the first logo's top to its bottom, in dots.
        val band = rendered.layout.ops.filterIsInstance<DrawOp.Logo>()
            .firstOrNull()?.let { it.y.toInt()..(it.y + it.h).toInt() }
        val m = mono(rendered.bitmap, band)
        // The pixels were already copied into mono data, so the bitmap is freed here.
        rendered.bitmap.recycle()
        // Legacy printers get 24-row bands; others get 64.
        return EscPos.job(m, EscPos.Options(
            band = if (pref.legacy) 24 else 64,
            legacy = pref.legacy,
        ))
    }
}
