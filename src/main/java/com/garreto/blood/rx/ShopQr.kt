package com.garreto.blood.rx

import android.content.Context
import com.garreto.blood.core.tr
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning

/**
 * The pharmacy QR: a `/shop/<code>` link or a bare six-character shop code.
 */
object ShopQr {
    private val CODE = Regex("^[A-HJ-NP-Z2-9]{6}$")   // six characters, no I, O, 0 or 1
    fun codeOf(raw: String): String? {
        val t = raw.trim()
        // A link's code may be in any case and be followed by a path, query or fragment. It is
        // uppercased and must still pass CODE, so "/shop/ab3def?x=1" gives "AB3DEF".
        Regex("""/shop/([A-Za-z0-9]{6})(?:[/?#].*)?$""").find(t)
            ?.groupValues?.get(1)?.uppercase()?.takeIf { CODE.matches(it) }?.let { return it }
        // When no link matches, the whole trimmed text is tried as a bare code, so lowercase codes
        // typed or encoded alone are accepted too.
        val up = t.uppercase()   // a bare code
        return up.takeIf { CODE.matches(it) }
    }
    fun scan(context: Context, onCode: (String) -> Unit, onError: (String) -> Unit) {
        val opts = GmsBarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build()
        GmsBarcodeScanning.getClient(context, opts).startScan()
            .addOnSuccessListener { b ->
                val raw = b.rawValue.orEmpty()
                val code = codeOf(raw)
                // The code is tried before the "/rx/" test, so a valid shop link is never rejected
                // for containing that path.
                when {
                    code != null -> onCode(code)
                    // a prescription's QR scanned by mistake
                    raw.contains("/rx/") -> onError(tr(
                        "That's a prescription QR. Scan the QR at the pharmacy counter.",
                        "এটা প্রেসক্রিপশনের QR। ফার্মেসির কাউন্টারের QR স্ক্যান করুন।"))
                    else -> onError(tr("This isn't a Remedo pharmacy QR", "এটা Remedo ফার্মেসির QR নয়"))
                }
            }
            .addOnFailureListener {
                onError(tr("Couldn't open the scanner. Type the shop's name or code instead.",
                    "স্ক্যানার খোলা গেল না। দোকানের নাম বা কোড লিখুন।"))
            }
    }

    /**
     * codeOf reads this link back, since it ends in "/shop/" plus the code.
     */
    fun url(code: String) = "https://remedo.example/shop/$code"
}
