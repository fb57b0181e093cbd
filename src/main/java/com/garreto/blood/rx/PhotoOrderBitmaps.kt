package com.garreto.blood.rx

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.garreto.blood.chat.ChatPhotos

/** Decode a byte array to an [ImageBitmap], or `null` when it isn't readable.
 *  The image is sampled down by [ChatPhotos] with a bound of 1024. */
internal fun decodePhoto(bytes: ByteArray): ImageBitmap? =
    ChatPhotos.decodeSampled(bytes, 1024)?.asImageBitmap()
