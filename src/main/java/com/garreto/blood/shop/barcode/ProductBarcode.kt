package com.garreto.blood.shop.barcode

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.work.latinDigits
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

/**
 * [BarcodeScanner] provided through a composition local. Defaults to [ProductBarcode.scanWithGms].
 */
val LocalBarcodeScanner: ProvidableCompositionLocal<BarcodeScanner> =
    compositionLocalOf { BarcodeScanner(ProductBarcode::scanWithGms) }

/**
 * A single-line item-code field with a scan button beside it. Typed text is converted to Latin
 * digits, stripped of whitespace and cut to 64 characters before it reaches [onChange]; scanned
 * codes are passed on as [rememberBarcodeScan] delivers them. [bad] marks the field as erroneous.
 */
@Composable
fun BarcodeField(
    value: String,
    onChange: (String) -> Unit,
    bad: Boolean,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The cut to 64 comes after whitespace is removed. Pasting "12 34" gives "1234", and only
        // the first 64 non-space characters are kept.
        OutlinedTextField(
            value = value,
            onValueChange = { onChange(it.latinDigits().filterNot { c -> c.isWhitespace() }.take(64)) },
            modifier = Modifier.weight(1f).testTag("item_code"),
            label = { Text(tr("Item code", "আইটেম কোড")) },
            supportingText = {
                Text(
                    if (bad) tr("Check the barcode", "বারকোড দেখে নিন")
                    else tr("Scan the box or type its number", "বাক্স স্ক্যান করুন, বা নম্বরটা লিখুন")
                )
            },
            isError = bad,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
            singleLine = true,
        )
        // Scanned codes skip the Latin-digit, whitespace and 64-character filtering applied to
        // typed text. They reach onChange only in the form ProductBarcode.normalize returns them.
        ScanBarcodeButton(onCode = { onChange(it) }, modifier = Modifier.padding(top = 12.dp))
    }
}

/**
 * A button that opens the code scanner and hands whatever it reads to [onCode]. [text] defaults
 * to the localized "Scan".
 */
@Composable
fun ScanBarcodeButton(
    onCode: (String) -> Unit,
    modifier: Modifier = Modifier,
    text: String = tr("Scan", "স্ক্যান"),
) {
    OutlinedButton(
        onClick = rememberBarcodeScan(onCode),
        modifier = modifier.heightIn(min = 48.dp).testTag("barcode-scan"),
    ) {
        ButtonContent(busy = false, label = text, icon = R.drawable.ic_barcode_scan)
    }
}

/**
 * Returns a click handler that launches the scanner from [LocalBarcodeScanner]. A scanned value
 * is passed through [ProductBarcode.normalize] and, if anything remains, handed to the latest
 * [onCode] (captured through [rememberUpdatedState]); scanner messages are shown as a toast.
 */
@Composable
fun rememberBarcodeScan(onCode: (String) -> Unit): () -> Unit {
    val context = LocalContext.current
    val scanner = LocalBarcodeScanner.current
    val currentOnCode = rememberUpdatedState(onCode)
    // The updated-state holder keeps one identity across recompositions. The handler is rebuilt
    // only when the scanner or context changes, yet it still calls the newest onCode.
    return remember(scanner, context, currentOnCode) {
        {
            // A scan that normalizes to null is dropped with no callback and no toast.
            scanner.scan(
                context,
                { raw -> ProductBarcode.normalize(raw)?.let { currentOnCode.value(it) } },
                { msg -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() },
            )
        }
    }
}
