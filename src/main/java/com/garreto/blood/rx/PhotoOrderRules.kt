package com.garreto.blood.rx

import android.util.Base64
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.garreto.blood.chat.ChatPhotos
import com.garreto.blood.core.Money
import com.garreto.blood.core.Rules
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** The pure rules for a photo prescription order: gathers the typed lines, encodes and
 *  decodes the photo, and checks the size limit and the phone number. */
object PhotoOrderRules {

    /** A photo line as the sender typed it — numbers arrive as text. */
    data class Row(val name: String = "", val qty: String = "1", val price: String = "")

    /** The encoded-photo cap in bytes (~460 KB JPEG). */
    const val MAX_BYTES = 460_800
    /** The longest Base64 photo [fits] accepts. */
    const val MAX_PHOTO_CHARS = 614_400

    /** Length caps for the delivery address and the free note. */
    const val MAX_ADDRESS = 200
    const val MAX_NOTE = 200

    /** A money or quantity value: digits Bangla or English, surrounding spaces trimmed.
     *  NaN/Infinity excluded. */
    private fun number(s: String): Double? =
        RxNetText.enDigits(s).trim().toDoubleOrNull()?.takeIf { it.isFinite() }

    /** Table rows → photo lines, or null if any line is incomplete/invalid (zero qty,
     *  negative or non-numeric money, blank name) or there are no rows. */
    fun lines(rows: List<Row>): List<PhotoLine>? {
        // An empty table is not an order, so it yields null rather than an empty list.
        if (rows.isEmpty()) return null
        // `map` is inline, so each `return null` below leaves `lines` itself: one bad row rejects
        // the whole table.
        return rows.map { r ->
            val qty = number(r.qty)?.takeIf { it > 0 } ?: return null
            // A price of 0 passes, but a negative or non-numeric one fails. Quantity must be
            // strictly above 0, so "0" or "-1" rejects the row.
            val price = number(r.price)?.takeIf { it >= 0 } ?: return null
            val name = r.name.trim()
            // A name of only spaces trims to empty and is rejected.
            if (name.isEmpty()) return null
            // Names over 100 characters are cut silently, after trimming.
            PhotoLine(name.take(100), qty, price)
        }
    }

    /** The total of the lines as billed by [Money]. */
    fun total(lines: List<PhotoLine>): Double =
        Money.bill(lines.map { Money.LineIn(it.qty, it.price) }, null, null).total

    /** Decode a delivered photo for display, downsampled to [maxSide] by
     *  [ChatPhotos.decodeSampled]. null = the bytes are corrupt. */
    fun decode(b64: String, maxSide: Int = 2048): ImageBitmap? = try {
        // Malformed Base64 throws here and a null from `decodeSampled` passes through, so both end
        // as null.
        ChatPhotos.decodeSampled(Base64.decode(b64, Base64.DEFAULT), maxSide)
            ?.asImageBitmap()
    } catch (e: Throwable) {
        // Any failure, OutOfMemoryError included, reads as "corrupt". Cancellation is the one
        // Throwable that must propagate.
        if (e is CancellationException &&
            e !is TimeoutCancellationException
        ) throw e
        // A timeout is a `CancellationException` too, but it is caught here and reads as corrupt.
        null
    }

    /** An encoded photo is usable only non-empty and within cap. The check is on the
     *  Base64 length. */
    fun fits(b64: String): Boolean =
        b64.isNotEmpty() && b64.length <= MAX_PHOTO_CHARS

    /** Encoded photo bytes → Base64 for the wire, or null when it is over the cap. */
    fun encode(jpeg: ByteArray): String? =
        Base64.encodeToString(jpeg, Base64.NO_WRAP)
            .takeIf { fits(it) }

    /** Whether the phone number normalizes to a valid one. */
    fun phoneOk(phone: String): Boolean =
        Rules.normalizePhone(RxNetText.enDigits(phone)) != null

    /** May this photo order be sent: a usable photo, a deliverable address, a valid phone,
     *  and the consent. */
    fun canSend(photo: String?, address: String, phone: String, consent: Boolean): Boolean =
        photo != null && fits(photo) && address.isNotBlank() && phoneOk(phone) && consent
}
