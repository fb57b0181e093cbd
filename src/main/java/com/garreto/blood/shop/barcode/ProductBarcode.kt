package com.garreto.blood.shop.barcode

import android.content.Context
import com.garreto.blood.core.tr
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import org.json.JSONObject

/**
 * Product-barcode capture and matching for the shop. An item's code is compared
 * only after [normalize], so a typed code and a scanned barcode of the same
 * product resolve to the same string.
 */
object ProductBarcode {

    /** Printable, no-whitespace, 3–64 ASCII. */
    private val VALID = Regex("^[!-~]{3,64}$")

    /**
     * The 14 digits of a GS1 GTIN application identifier: `(01)` in human text or
     * `01` as decoded, optionally preceded by an AIM symbology identifier such as
     * `]C1`. Anchored to the start so a digit run later in the code isn't taken.
     */
    private val GS1_GTIN = Regex("""^(?:\][A-Za-z][0-9])?\(?01\)?(\d{14})""")

    /**
     * The symbologies the scanner is asked for: EAN-13/8, UPC-A/E, Code-128,
     * Code-39, Code-93, ITF, Codabar and Data Matrix. QR is not included.
     */
    val FORMATS = intArrayOf(
        Barcode.FORMAT_EAN_13,
        Barcode.FORMAT_EAN_8,
        Barcode.FORMAT_UPC_A,
        Barcode.FORMAT_UPC_E,
        Barcode.FORMAT_CODE_128,
        Barcode.FORMAT_CODE_39,
        Barcode.FORMAT_CODE_93,
        Barcode.FORMAT_ITF,
        Barcode.FORMAT_CODABAR,
        Barcode.FORMAT_DATA_MATRIX,
    )

    /** Normalizes a scanned or typed code, or returns null if it isn't a valid code. */
    fun normalize(raw: String?): String? {
        // Fold Bengali digits (U+09E6..U+09EF) to ASCII, then drop whitespace and
        // control characters.
        val s = buildString {
            for (ch in raw.orEmpty()) {
                val c = ch.code
                // Example: U+09E7 becomes '1'.
                if (c in 0x09E6..0x09EF) append('0' + (c - 0x09E6)) else append(ch)
            }
        }.filterNot { it.isWhitespace() || it.isISOControl() }
            .takeIf { it.isNotEmpty() } ?: return null

        // A code longer than 16 characters that starts with a GS1 GTIN is collapsed
        // to that GTIN, with one leading zero stripped. Shorter codes such as
        // EAN-13 and UPC-A pass through unchanged.
        if (s.length > 16) {
            // Only a GTIN at the very start counts. Example: "(01)09501101530003(10)AB12" has 26
            // characters and yields "09501101530003".
            GS1_GTIN.find(s)?.let { m ->
                val gtin = m.groupValues[1]
                // Dropping one leading zero turns a GTIN-14 with indicator 0 into its 13-digit EAN
                // form, so "09501101530003" becomes "9501101530003" and matches a scanned EAN-13.
                return if (gtin.startsWith("0")) gtin.substring(1) else gtin
            }
        }
        // Long codes without a leading GTIN fall through to here. Anything over 64 characters, or
        // with non-ASCII left after folding, yields null.
        return s.takeIf { it.matches(VALID) }
    }

    /** Pull the normalized barcode out of a JSON object's `code` field, or null. */
    fun codeOf(obj: JSONObject?): String? =
        if (obj == null || !obj.has("code") || obj.isNull("code")) null
        else normalize(obj.optString("code"))

    /** Case-insensitive match on two codes; false if either is null. */
    fun same(a: String?, b: String?): Boolean =
        a != null && b != null && a.equals(b, ignoreCase = true)

    /** First item whose normalized code matches [raw], or null. */
    fun <T> find(items: List<T>, raw: String?, codeOf: (T) -> String?): T? {
        // A query that fails to normalize returns null before the search, so it never matches
        // items whose codes are also null.
        val wanted = normalize(raw) ?: return null
        // Stored codes are normalized on every comparison, so items may keep their codes in raw or
        // typed form.
        return items.firstOrNull { same(normalize(codeOf(it)), wanted) }
    }

    /**
     * Launch Google's code scanner with [FORMATS] and hand back the normalized
     * code via [onCode], or an error message via [onError].
     */
    fun scanWithGms(
        context: Context,
        onCode: (String) -> Unit,
        onError: (String) -> Unit,
    ) {
        // setBarcodeFormats takes one format plus varargs, so the array is split into head and
        // rest; FORMATS must stay non-empty or first() throws.
        val format = FORMATS.first()
        val options = GmsBarcodeScannerOptions.Builder()
            .setBarcodeFormats(format, *FORMATS.copyOfRange(1, FORMATS.size))
            .build()
        // A null or invalid rawValue on success goes to onError, while cancelling calls neither
        // callback.
        GmsBarcodeScanning.getClient(context, options).startScan()
            .addOnSuccessListener { barcode ->
                normalize(barcode.rawValue)?.let(onCode)
                    ?: onError(tr(
                        "Couldn't read that barcode. Try again or type it.",
                        "\u09ac\u09be\u09b0\u0995\u09cb\u09a1 \u09aa\u09a1\u09bc\u09be \u0997\u09c7\u09b2 \u09a8\u09be\u0964 \u0986\u09ac\u09be\u09b0 \u09b8\u09cd\u0995\u09cd\u09af\u09be\u09a8 \u0995\u09b0\u09c1\u09a8, \u09ac\u09be \u09a8\u09ae\u09cd\u09ac\u09b0\u099f\u09be \u09b2\u09bf\u0996\u09c1\u09a8\u0964",
                    ))
            }
            .addOnCanceledListener { /* user backed out — stay quiet */ }
            .addOnFailureListener {
                onError(tr(
                    "Couldn't open the scanner. Type the barcode instead.",
                    "\u09b8\u09cd\u0995\u09cd\u09af\u09be\u09a8\u09be\u09b0 \u0996\u09cb\u09b2\u09be \u0997\u09c7\u09b2 \u09a8\u09be\u0964 \u09ac\u09be\u09b0\u0995\u09cb\u09a1\u099f\u09be \u09b2\u09bf\u0996\u09c1\u09a8\u0964",
                ))
            }
    }
}
