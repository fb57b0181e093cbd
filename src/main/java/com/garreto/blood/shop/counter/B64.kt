package com.garreto.blood.shop.counter

import java.util.Base64

/** Base64 text (standard alphabet, no line breaks) for keys and sealed boxes; plain JVM, no Android. */
object B64 {
    fun encode(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

    fun decode(text: String): ByteArray = Base64.getDecoder().decode(text)
}
