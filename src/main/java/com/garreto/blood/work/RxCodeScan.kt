package com.garreto.blood.work

import android.content.Context
import com.garreto.blood.core.tr
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import java.util.Locale

object RxCodeScan {
    // The 10-char prescription code. Unambiguous alphabet — no 0 or O, no 1 or I.
    private val CODE = Regex("^[A-HJ-NP-Z2-9]{10}$")

    // Accepts either a URL containing `/rx/{code}` or the bare code. Pulls the code out
    // of a URL first, then falls back to treating the whole string as the code.
    fun codeOf(raw: String): String? {
        val s = raw.trim()
        // The URL pattern accepts any letters and digits, so lowercase codes still match. The
        // alphabet is checked after uppercasing, e.g. ".../rx/abcd234xyz?v=1" gives "ABCD234XYZ".
        val m = Regex("/rx/([A-Za-z0-9]{10})(?:[/?#].*)?$").find(s)
        if (m != null) {
            val c = m.groupValues[1].uppercase(Locale.ROOT)
            if (CODE.matches(c)) return c
        }
        val bare = s.uppercase(Locale.ROOT)
        return if (CODE.matches(bare)) bare else null
    }

    // Launch the ML Kit code scanner for QR codes and resolve the result to a 10-char code.
    fun scan(context: Context, onCode: (String) -> Unit, onError: (String) -> Unit) {
        val options = GmsBarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
            .build()
        val scanner = GmsBarcodeScanning.getClient(context, options)
        scanner.startScan()
            .addOnSuccessListener { barcode: Barcode ->
                val raw = barcode.rawValue ?: ""
                val code = codeOf(raw)
                if (code != null) onCode(code)
                else if (raw.contains("/shop/"))
                    onError(tr(
                        "That's a shop QR. Scan the QR on the prescription.",
                        "এটা দোকানের QR। প্রেসক্রিপশনের QR স্ক্যান করুন।",
                    ))
                else
                    onError(tr("This isn't a Medilane prescription QR", "এটা Medilane প্রেসক্রিপশনের QR নয়"))
            }
            .addOnFailureListener {
                onError(tr(
                    "Couldn't open the scanner. Type the code instead.",
                    "স্ক্যানার খোলা গেল না। কোডটা লিখুন।",
                ))
            }
    }
}
