/*
 * Lays out a receipt for a thermal printer of a given pixel width as a list of DrawOp entries,
 * using only a caller-supplied text measurer rather than any drawing API. layout walks the receipt
 * from top to bottom: letterhead, optional void banner, meta rows, item lines, totals, payments,
 * QR code and footer. Each helper advances the shared running y. Stamps are appended last because
 * they are placed relative to the final height, which is returned with the ops in Result.
 */
package com.garreto.blood.shop.print

import java.text.BreakIterator
import java.util.Locale

object ThermalLayout {
    /**
     * height is the final y plus end padding, truncated to Int.
     */
    class Result(val ops: List<DrawOp>, val height: Int)

    /** Pure line-breaking — no android imports. */
    fun wrap(
        text: String,
        width: Float,
        size: Float,
        measure: (String, Float, Boolean) -> Number,
        bold: Boolean = false
    ): List<String> {
        val out = ArrayList<String>()
        /**
         * Each newline-separated paragraph wraps on its own, and whitespace runs collapse. A blank
         * paragraph has no words, so it still yields one empty line.
         */
        for (paragraph in text.split("\n")) {
            val words = paragraph.split(Regex("\\s+")).filter { it.isNotEmpty() }
            var line = ""
            for (w in words) {
                val next = if (line.isEmpty()) w else "$line $w"
                // The comparison uses <=, so a line that fits exactly is kept.
                if (measure(next, size, bold).toFloat() <= width) {
                    line = next
                } else {
                    if (line.isNotEmpty()) out.add(line)
                    var chunk = w
                    if (measure(chunk, size, bold).toFloat() > width) {
                        // a single word wider than the line is broken between grapheme clusters
                        chunk = ""
                        // The non-empty check lets a lone grapheme wider than the width still take
                        // a line of its own instead of producing empty lines. The last chunk
                        // becomes the current line, so the following words can join it.
                        for (g in graphemes(w)) {
                            if (chunk.isNotEmpty() && measure(chunk + g, size, bold).toFloat() > width) {
                                out.add(chunk); chunk = ""
                            }
                            chunk += g
                        }
                    }
                    line = chunk
                }
            }
            out.add(line)
        }
        return out
    }

    /** Splits text into user-perceived characters using Bengali break rules. */
    fun graphemes(s: String): List<String> {
        // Bengali break rules keep conjuncts and vowel signs attached to their base letter.
        val it = BreakIterator.getCharacterInstance(Locale.forLanguageTag("bn"))
        it.setText(s)
        val out = ArrayList<String>()
        var start = it.first()
        var end = it.next()
        // Consecutive boundaries are paired into substrings, so an empty string returns an empty
        // list.
        while (end != BreakIterator.DONE) {
            out.add(s.substring(start, end))
            start = end
            end = it.next()
        }
        return out
    }

    fun layout(
        r: ThermalReceipt,
        widthPx: Int,
        measure: (String, Float, Boolean) -> Number,
        logo: Pair<Int, Int>? = null
    ): Result {
        val ops = ArrayList<DrawOp>()
        val w = widthPx.toFloat()
        // Every other text size is an offset from this base size.
        val base = if (widthPx >= 500) 25f else 21f
        val m = 4f
        var y = 6f

        // Line height is 1.42 times the size, rounded; for example, size 21 gives 29.82, which
        // rounds to 30.
        fun height(size: Float) = Math.round(size * 1.42f).toFloat()
        fun drawCentered(s: String, size: Float, bold: Boolean = false) {
            if (s.isBlank()) return
            for (ln in wrap(s, w - m * 2, size, measure, bold)) {
                ops.add(DrawOp.Text(w / 2f, y, ln, size, bold, DrawOp.Align.CENTER))
                y += height(size)
            }
        }
        // The value is right-aligned on the first label line only. The label column is floored at
        // 30% of width; for example, with w=384 and a value 250 wide, the budget is 114, so the
        // column uses 115.2.
        fun kv(row: TRow, size: Float = base) {
            val vw = measure(row.value, size, row.strong).toFloat()
            val lbl = row.label
            val gap = 12f
            val budget = w - m * 2 - vw - gap
            val width = if (budget < w * 0.3f) w * 0.3f else budget
            val ls = wrap(lbl, width, size, measure, row.strong)
            ops.add(DrawOp.Text(w - m, y, row.value, size, row.strong, DrawOp.Align.RIGHT))
            for (i in ls.indices) {
                ops.add(DrawOp.Text(m, y, ls[i], size, row.strong, DrawOp.Align.LEFT))
                y += height(size)
            }
        }
        // Adds 4px above the rule and 8px below it.
        fun rule() { y += 4f; ops.add(DrawOp.Rule(y)); y += 8f }

        // letterhead: ruler hook first, then optional logo, business block.
        if (r.rulerNote.isNotBlank()) {
            val cutY = y
            ops.add(DrawOp.Ruler(cutY)); y += 14f
            drawCentered(r.rulerNote, base - 4)
            y += 4f
        }
        val lg = logo
        if (lg != null && lg.first > 0 && lg.second > 0) {
            val maxW = w * 0.5f
            val maxH = if (widthPx >= 500) 140f else 110f
            // Uses the smaller scale so the logo fits both limits and keeps its aspect ratio. For
            // example, a 400×200 logo at w=576 gets k=min(0.72, 0.7)=0.7, giving 280×140.
            val k = minOf(maxW / lg.first.toFloat(), maxH / lg.second.toFloat())
            val lw = lg.first.toFloat() * k
            val lh = lg.second.toFloat() * k
            ops.add(DrawOp.Logo((w - lw) / 2f, y, lw, lh)); y += lh + 6
        }
        drawCentered(r.bizName, Math.round(base * 1.35f).toFloat(), true)
        drawCentered(r.bizAddress, base - 3)
        drawCentered(r.bizPhone, base - 3)
        drawCentered(r.title, base, true)
        if (r.void) {
            val size = Math.round(base * 1.4f).toFloat()
            val line = if (r.voidText.isNotBlank()) "${r.voidLabel} — ${r.voidText}" else r.voidLabel
            val bx = m
            val bw = w - m * 2f
            val ls = wrap(line, bw - 8f, size, measure, true)
            val pad = 4f
            // The box is added before its text so the inverted text draws on top of it.
            ops.add(DrawOp.Box(bx, y + pad / 2f, bw, height(size) * ls.size + pad))
            var ty = y + pad
            for (ln in ls) {
                ops.add(DrawOp.Text(w / 2f, ty, ln, size, true, DrawOp.Align.CENTER, invert = true))
                ty += height(size)
            }
            val after = 10f
            y += height(size) * ls.size + after
        }
        rule()
        for (row in r.meta) kv(row, base - 2)
        for (n in r.notes) drawCentered(n, base - 5)
        rule()

        for (ln in r.lines) {
            val priceW = measure(ln.amount, base, false).toFloat()
            val pad = 4f
            // The name column is floored at 30% of width. The bold name wraps, while the amount
            // stays level with the first name line.
            val maxNameW = w - pad * 2f - priceW - 12f
            val half = w * 0.3f
            val nameW = if (maxNameW < half) half else maxNameW
            val nameLines = wrap(ln.name, nameW, base, measure, true)
            var rightY = y
            ops.add(DrawOp.Text(w - m, rightY, ln.amount, base, false, DrawOp.Align.RIGHT))
            for (i in nameLines.indices) {
                ops.add(DrawOp.Text(m, y, nameLines[i], base, true, DrawOp.Align.LEFT))
                y += height(base)
            }
            val indent = 16f
            val detailSize = base - 4
            // A blank detail still wraps to one empty line, so it advances y by one detail height.
            for (dl in wrap(ln.detail, w - pad * 2f - indent, detailSize, measure)) {
                ops.add(DrawOp.Text(m + indent, y, dl, detailSize, false, DrawOp.Align.LEFT))
                y += height(detailSize)
            }
            y += pad / 2f
        }

        rule()
        for (tot in r.totals) kv(tot, if (tot.strong) base + 3 else base)
        rule()
        for (p in r.payments) kv(p)

        if (r.qrText.isNotBlank()) {
            val boxPad = 2f
            y += 10f
            val qrMax = if (widthPx >= 500) 220f else 180f
            val side = minOf(w - m * 2f, qrMax)
            // Dividing by boxPad (2) centres the code; for example, w=384 gives side 180 and
            // x=102.
            ops.add(DrawOp.Qr(Math.round((w - side) / boxPad).toFloat(), y, side, r.qrText))
            y += side + 6
        }
        drawCentered(r.verifyText, base - m)
        y += m
        drawCentered(r.thanks, base - 2)
        drawCentered(r.footer, base - 5)
        // brand mark, bold.
        drawCentered("Printmark", base - 6, true)

        val endPad = 8
        // toInt truncates any fractional y.
        val height = (y + endPad).toInt()

        // The demo stamp is centred vertically, and the void stamp sits at 40% of the height.
        if (r.demo) ops.add(DrawOp.Stamp(r.demoLabel, w / 2f, height / 2f, Math.round(w / 3.2f).toFloat()))
        if (r.void) ops.add(DrawOp.Stamp(r.voidLabel, w / 2f, height * 0.4f, Math.round(w / 3.6f).toFloat()))

        return Result(ops, height)
    }
}
