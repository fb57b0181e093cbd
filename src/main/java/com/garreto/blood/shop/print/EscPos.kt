package com.garreto.blood.shop.print

import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Turns a 1-bit image into printer-ready bytes.
 *
 * Uses the block raster command GS v 0 by default, and the column
 * command ESC * when [Options.legacy] is set.
 */
object EscPos {

    /** Dots per paper width. */
    const val DOTS_58 = 384
    const val DOTS_80 = 576
    fun dots(paper: String): Int = if (paper == "80") DOTS_80 else DOTS_58

    /**
     * ARGB pixels to 1-bit ink.
     *
     * Floyd-Steinberg. Pushes each pixel's quantisation error onto the four
     * neighbours it hasn't decided yet.
     *
     * @param argb     ARGB pixels, row by row
     */
    fun dither(argb: IntArray, width: Int, height: Int): Mono {
        // Work in float so the error can go negative and over full scale
        val g = FloatArray(width * height)
        for (i in g.indices) {
            val c = argb[i]
            val a = ((c ushr 24) and 0xFF) / 255f    // composite onto white: transparent prints clear
            val lum = 0.299f * ((c shr 16) and 0xFF) + 0.587f * ((c shr 8) and 0xFF) + 0.114f * (c and 0xFF)
            g[i] = lum * a + 255f * (1f - a)
        }

        val bytesPerRow = (width + 7) / 8
        val bits = ByteArray(bytesPerRow * height)
        for (y in 0 until height) for (x in 0 until width) {
            val i = y * width + x
            val old = g[i]
            val black = old < 128f
            val err = old - (if (black) 0f else 255f)
            if (black) bits[y * bytesPerRow + (x shr 3)] =
                (bits[y * bytesPerRow + (x shr 3)].toInt() or (0x80 ushr (x and 7))).toByte()

            if (x + 1 < width) g[i + 1] += err * 7f / 16f
            if (y + 1 < height) {
                if (x > 0) g[i + width - 1] += err * 3f / 16f
                g[i + width] += err * 5f / 16f
                if (x + 1 < width) g[i + width + 1] += err * 1f / 16f
            }
        }
        return Mono(width, height, bits)
    }

    /**
     * All output settings.
     */
    data class Options(
        val cut: Boolean = true,
        val feed: Int = 4,
        /** Rows per GS v 0 block. */
        val band: Int = 128,
        /** ESC * instead of GS v 0. */
        val legacy: Boolean = false,
    )

    /** The whole job as one byte array. */
    @Throws(IOException::class)
    fun bytes(img: Mono, opts: Options = Options()): ByteArray {
        val stream = ByteArrayOutputStream()
        for (chunk in job(img, opts)) stream.write(chunk)
        return stream.toByteArray()
    }

    /**
     * The image as raster blocks, or as columns in legacy mode, followed by
     * the paper feed.
     */
    fun job(img: Mono, opts: Options = Options()): List<ByteArray> {
        val out = ArrayList<ByteArray>()
        out += byteArrayOf(0x1B, 0x40)                                     // ESC @: reset

        out += if (opts.legacy) columns(img) else raster(img, opts.band)

        // Feed and cut go out together as the last chunk
        val tail = ByteArrayOutputStream()
        tail.write(byteArrayOf(0x1B, 0x64, opts.feed.coerceIn(0, 255).toByte())) // ESC d
        if (opts.cut) tail.write(byteArrayOf(0x1D, 0x56, 0x01)) // GS V 1: partial cut
        out += tail.toByteArray()
        return out
    }

    /**
     * The picture as `GS v 0`, split into bands.
     *
     * `GS v 0 m xL xH yL yH`, raster data. The width in bytes and the band
     * height ride in the header.
     */
    fun raster(img: Mono, band: Int = 128): List<ByteArray> {
        val bpr = img.bytesPerRow
        // At most 255 rows per band
        val maxRows = band.coerceIn(1, 255)
        val out = ArrayList<ByteArray>()
        var y = 0
        while (y < img.height) {
            val rows = minOf(maxRows, img.height - y)
            val pkt = ByteArray(8 + rows * bpr)
            pkt[0] = 0x1D; pkt[1] = 0x76; pkt[2] = 0x30; pkt[3] = 0x00       // GS v 0 m=0
            pkt[4] = (bpr and 0xFF).toByte(); pkt[5] = ((bpr shr 8) and 0xFF).toByte()
            pkt[6] = (rows and 0xFF).toByte(); pkt[7] = ((rows shr 8) and 0xFF).toByte()
            System.arraycopy(img.bits, y * bpr, pkt, 8, rows * bpr)
            out += pkt
            y += rows
        }
        return out
    }

    /**
     * The picture as columns. Legacy path.
     *
     * `ESC * 33 xL xH` prints a strip 24 dots tall, three bytes per column.
     * Strips go top to bottom; rows past the image's end print blank.
     * Each strip ends with a line feed.
     */
    fun columns(img: Mono): List<ByteArray> {
        val out = ArrayList<ByteArray>()
        out += byteArrayOf(0x1B, 0x33, 24)                                 // ESC 3 24: a line feed moves one strip
        val w = img.width
        for (top in 0 until img.height step 24) {
            val pkt = ByteArray(5 + 3 * w + 1)
            pkt[0] = 0x1B; pkt[1] = 0x2A; pkt[2] = 0x21                       // ESC * 33  →  24 dots, double density
            pkt[3] = (w and 0xFF).toByte(); pkt[4] = ((w shr 8) and 0xFF).toByte()
            var k = 5
            repeat(w) { x ->
                for (band in 0 until 3) {                                      // three bytes = 24 vertical dots
                    var b = 0
                    for (bit in 0 until 8) if (img.black(x, top + band * 8 + bit)) b = b or (0x80 ushr bit)
                    pkt[k++] = b.toByte()
                }
            }
            pkt[k] = 0x0A                                                      // LF: advance exactly this strip
            out += pkt
        }
        out += byteArrayOf(0x1B, 0x32)                                     // ESC 2: default line spacing
        return out
    }

    /** ARGB to 1-bit at a 0-255 luminance threshold. */
    fun toMono(argb: IntArray, width: Int, height: Int, threshold: Int = 160): Mono {
        val bpr = (width + 7) / 8
        val bits = ByteArray(bpr * height)
        for (y in 0 until height) for (x in 0 until width) {
            val c = argb[y * width + x]
            val a = ((c ushr 24) and 0xFF) / 255.0
            // Blend onto white so transparent art doesn't print black
            val lum = 0.299 * ((c shr 16) and 0xFF) + 0.587 * ((c shr 8) and 0xFF) + 0.114 * (c and 0xFF)
            val v = lum * a + 255 * (1 - a)
            if (v < threshold) bits[y * bpr + (x shr 3)] =
                (bits[y * bpr + (x shr 3)].toInt() or (0x80 ushr (x and 7))).toByte()
        }
        return Mono(width, height, bits)
    }

    /**
     * Cuts blank rows off the bottom, keeping [padding] rows below the
     * last inked one.
     */
    fun trimBottom(m: Mono, padding: Int = 8): Mono {
        val bpr = m.bytesPerRow
        var last = m.height - 1
        while (last > 0) {
            var blank = true
            val base = last * bpr
            for (i in base until base + bpr) if (m.bits[i].toInt() != 0) { blank = false; break }
            if (blank) last-- else break
        }
        val h = minOf(m.height, last + 1 + padding)
        return Mono(m.width, h, m.bits.copyOf(bpr * h))
    }
}
