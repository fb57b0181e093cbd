/*
 * Implements DeskSealer by running UTF-8 bytes through KeystoreBox and storing the result as a
 * prefixed Base64 string; open reverses seal and accepts only strings carrying that same prefix.
 */
package com.garreto.blood.shop.counter

import com.garreto.blood.core.security.KeystoreBox

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/**
 * 用 [KeystoreBox] 封装/解封字符串：密文经 [B64] 编码并加 "k1:" 前缀；出错一律返回 null。
 */
object KeystoreDeskSealer : DeskSealer {

    private const val PREFIX = "k1:"

    override fun seal(plain: String): String? = try {
        val box = KeystoreBox.seal(plain.toByteArray(Charsets.UTF_8))
        PREFIX + B64.encode(box)
    } catch (e: Throwable) {
        // TimeoutCancellationException extends CancellationException, so timeouts end as null
        // while other cancellations keep propagating to the caller.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        null
    }

    override fun open(sealed: String): String? {
        if (!sealed.startsWith(PREFIX)) return null
        return try {
            val box = B64.decode(sealed.substring(PREFIX.length))
            String(KeystoreBox.open(box), Charsets.UTF_8)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
    }

}
