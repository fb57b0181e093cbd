/*
 * Provides two signing helpers: a 64-bit hash of a name, and an HMAC-SHA256 header that binds a
 * body to a device id and a timestamp.
 */
package com.garreto.blood.shop.offline

import java.util.Locale

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object OfflineSig {
    /** FNV-1a 64-bit hash over the UTF-8 bytes, as 16 hex digits. */
    fun hashName(s: String): String {
        val offset = -3750763034362895579L // 0xcbf29ce484222325
        val prime = 1099511628211L // 0x100000001b3
        var h = offset
        for (b in s.toByteArray(Charsets.UTF_8)) {
            // Masking with 0xFF keeps bytes above 127 from sign-extending into the high bits.
            h = h xor (b.toLong() and 0xFFL)
            h *= prime
        }
        // toHexString drops leading zeros, so padding keeps the result at 16 digits.
        return java.lang.Long.toHexString(h).padStart(16, '0')
    }

    /** Signature header: HMAC-SHA256 over "seconds.deviceId." followed by the body bytes. */
    fun header(secret: String, deviceId: String, body: ByteArray, nowMillis: Long): String {
        // Integer division truncates to whole seconds. The same value goes into both the t= field
        // and the signed prefix.
        val seconds = nowMillis / 1000
        val prefix = "$seconds.$deviceId.".toByteArray(Charsets.UTF_8)
        return "t=" + seconds + ",v1=" + hmacHex(secret, prefix + body)
    }

    /** Lowercase hex HMAC-SHA256 of [msg] keyed with the UTF-8 bytes of [key]. */
    fun hmacHex(key: String, msg: ByteArray): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        return mac.doFinal(msg).joinToString("") {
            String.format(Locale.US, "%02x", it.toInt() and 0xff)
        }
    }
}
