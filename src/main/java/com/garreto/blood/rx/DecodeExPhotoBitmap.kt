/*
 * Turns base64 text into a Compose image by decoding it to bytes, then to an Android bitmap.
 */
package com.garreto.blood.rx

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/** base64 解码为 ImageBitmap；位图解码失败返回 null。 */
internal fun decodeExPhotoBitmap(b64: String): ImageBitmap? {
    val bytes = Base64.decode(b64, Base64.DEFAULT)
    // Non-image bytes make BitmapFactory return null, which the safe call passes on.
    return BitmapFactory
        .decodeByteArray(bytes, 0, bytes.size)
        ?.asImageBitmap()
}
