/*
 * Stores a 1-bit image as byte-padded rows, leftmost pixel in each byte's high bit.
 */
package com.garreto.blood.shop.print

/** Packed 1-bits, MSB left. */
class Mono(val width: Int, val height: Int, val bits: ByteArray) {
    val bytesPerRow: Int get() = (width + 7) / 8
    /**
     * Coordinates outside the image read as white, so callers may read past its edges.
     */
    fun black(x: Int, y: Int): Boolean =
        x in 0 until width && y in 0 until height &&
        (bits[y * bytesPerRow + (x shr 3)].toInt() and (0x80 ushr (x and 7))) != 0
}
