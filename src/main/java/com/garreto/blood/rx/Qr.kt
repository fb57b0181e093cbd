/*
 * Renders text as a QR bitmap using ZXing with a one-module margin.
 */
package com.garreto.blood.rx

import android.graphics.Bitmap
import com.google.zxing.EncodeHintType
import java.util.concurrent.CancellationException
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.TimeoutCancellationException

/** Tiny QR encoder: black on white, square [size] pixels; null when encoding fails. */
object Qr {
    fun bitmap(text: String, size: Int): Bitmap? = try {
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
        // The pixel at index i is x = i % size, y = i / size, so for size 3, index 5 is (2, 1).
        // Here -0x1000000 is opaque black and -0x1 is opaque white.
        val px = IntArray(size * size) { if (m.get(it % size, it / size)) -0x1000000 else -0x1 }
        Bitmap.createBitmap(px, size, size, Bitmap.Config.RGB_565)
    } catch (e: Throwable) {
        // Coroutine cancellation propagates, except for timeouts, which yield null like other
        // failures.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        null
    }
}
