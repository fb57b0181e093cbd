/*
 * Shows a card telling customers how to reach the shop. It shows a QR image with its code when the
 * QR bitmap can be built, and otherwise shows the shop code as large text, followed by a note and
 * an action that opens the shop's QR URL. The single remembered bitmap drives both branches, so
 * the image column and the large-code fallback never appear together. The context is only used
 * when the action is tapped, while home and scheme are read while composing.
 */
package com.garreto.blood.pharmacy

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.openUrl
import com.garreto.blood.rx.PharmacyHome
import com.garreto.blood.rx.Qr
import com.garreto.blood.rx.QrCodeText
import com.garreto.blood.rx.ShopQr

/** Shop QR & code card with the print-poster link. */
internal class PharmacyQrCardContent(
    private val context: Context,
    private val home: PharmacyHome,
    private val scheme: ColorScheme,
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // Qr.bitmap can yield null, hence the safe call. Remember keyed on shopCode
                // rebuilds the bitmap only when the code changes, not on every recomposition.
                val qrBitmap = remember(home.shopCode) { Qr.bitmap(ShopQr.url(home.shopCode), 360)?.asImageBitmap() }
                // On success the image and its code text sit in a left column followed by a 12.dp
                // gap. On failure both the column and the spacer are skipped.
                if (qrBitmap != null) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The image is shown at a fixed 96.dp with rounded corners, whatever the
                        // bitmap's pixel size.
                        Image(
                            bitmap = qrBitmap,
                            contentDescription = tr("Shop QR", "দোকানের QR"),
                            modifier = Modifier.size(96.dp).clip(RoundedCornerShape(8.dp)),
                        )
                        QrCodeText(home.shopCode)
                    }
                    Spacer(Modifier.width(12.dp))
                }
                // With weight(1f), this text column takes the row width left after the QR column,
                // or the full row when there is no QR.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        tr("Shop QR & code", "দোকানের QR ও কোড"),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Fallback when no bitmap exists: the code is shown large in the primary
                    // colour so customers can still type it.
                    if (qrBitmap == null) {
                        Text(
                            home.shopCode,
                            color = scheme.primary,
                            style = MaterialTheme.typography.headlineMedium,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    // The note is shown in both branches, with or without the QR image.
                    SmallNote(
                        text = tr(
                            "Customers scan it, or type your shop's name or this code, to send you their prescription.",
                            "ক্রেতা QR স্ক্যান করলে, দোকানের নাম বা এই কোড লিখলে প্রেসক্রিপশন আপনার কাছে চলে আসবে।",
                        ),
                    )
                }
            }
            // Opens the same URL that is encoded in the QR, built again from home.shopCode, using
            // the context held by this class.
            SmallAction(
                tr("Open poster to print", "ছাপার পোস্টার খুলুন"),
                R.drawable.ic_share,
                { openUrl(context, ShopQr.url(home.shopCode)) },
            )
        }
    }
}
