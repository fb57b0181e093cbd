package com.garreto.blood.invoice

import android.content.Context
import com.garreto.blood.core.tr
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning

/**
 * Scans a receipt QR with the Google code scanner and hands the receipt code found in it to the
 * caller.
 */
object ReceiptScan {
    /** Start the scanner; [onCode] gets the receipt code, [onError] a readable message. */
    fun scan(context: Context, onCode: (String) -> Unit, onError: (String) -> Unit) {
        // QR codes only
        val options = GmsBarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
            .build()
        val scanner = GmsBarcodeScanning.getClient(context, options)
        // Runs asynchronously, so the callbacks fire later on success or failure.
        scanner.startScan()
            .addOnSuccessListener { barcode ->
                val code = InvoiceText.codeOf(barcode.rawValue.orEmpty())
                // A QR that codeOf cannot read as a receipt goes to onError and is never passed
                // on.
                if (code != null) onCode(code)
                else onError(tr("This isn't a Medora receipt QR", "এটা Medora রসিদের QR নয়"))
            }
            .addOnFailureListener {
                // The failure's own detail is dropped, so every failure shows this one message.
                onError(tr("Couldn't open the scanner", "স্ক্যানার খোলা গেল না"))
            }
    }
}
