/*
 * Renders the receipt as a picture on the IO dispatcher and then hands it to
 * ReceiptPdf.shareImage. It drives the caller's imaging flag and error message so that a button
 * can show progress and failures.
 */
package com.garreto.blood.shop.print

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.Invoice
import com.garreto.blood.invoice.ReceiptPdf
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext

/** Save this receipt as a picture you can send — ReceiptPdf.shareImage. */
internal class SharePictureBlock(
    private val imaging: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val context: Context,
    private val inv: Invoice,
    private val bn: Boolean,
) {
    suspend operator fun invoke() {
        // The flag is raised and the old error cleared first, so a stale message from an earlier
        // attempt disappears.
        imaging.value = true
        errorMsg.value = null
        runCatching {
            val img = withContext(Dispatchers.IO) {
                ReceiptPdf.image(context, inv, bn)
            }
            ReceiptPdf.shareImage(context, img)
        }.onFailure {
            // Real cancellation is passed on; a timeout is shown as an error.
            if (it is CancellationException && it !is TimeoutCancellationException) throw it
            errorMsg.value = userText(it, tr("Couldn't make the picture", "ছবি বানানো গেল না"))
        }
        // Reached after success or a handled failure; a rethrown cancellation skips it.
        imaging.value = false
    }
}
