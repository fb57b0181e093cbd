/*
 * Hashes and verifies desk PINs with PBKDF2-HMAC-SHA256: make draws a 16-byte salt and stores salt
 * and 32-byte hash as lowercase hex with the iteration count, while matches recomputes using the
 * record's own salt and iter and compares in constant time. Both pass the PIN through clean first,
 * as does valid.
 */
package com.garreto.blood.shop.counter

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.CancellationException
import java.util.regex.Pattern

import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

import kotlinx.coroutines.TimeoutCancellationException

/**
 * 柜员 PIN 的单向哈希：PBKDF2-HMAC-SHA256，每码随机 salt，迭代数随记录保存。
 */
object PinHasher {

    /** 新建哈希时默认的 PBKDF2-HMAC-SHA256 迭代数。 */
    const val ITER = 60_000

    private val HEX = "0123456789abcdef"

    private fun hex(bs: ByteArray): String =
        buildString(bs.size * 2) {
            for (b in bs) {
                val v = b.toInt() and 0xff
                // High nibble first: byte 0xAB gives v 171, 171 ushr 4 is 10 giving 'a', and 171
                // and 15 is 11 giving 'b'.
                append(HEX[v ushr 4]); append(HEX[v and 0x0f])
            }
        }

    /**
     * Reads two characters per byte; a non-hex pair throws NumberFormatException, which matches
     * catches and reports as false.
     */
    private fun unhex(s: String): ByteArray = ByteArray(s.length / 2) { s.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

    /**
     * Accepts 4 to 6 ASCII digits after cleaning, so "12345" passes while "123" or "1234567"
     * fails.
     */
    fun valid(pin: String): Boolean = Pattern.compile("^[0-9]{4,6}$").matcher(clean(pin)).matches()

    /** 归一化输入口令，交由 [DeskKey.cleanPin] 处理。 */
    fun clean(pin: String): String = DeskKey.cleanPin(pin)

    /** 用 [h] 自己记录的 iter 验证；空值或解析出错一律 false。 */
    fun matches(pin: String, h: PinHash?): Boolean {
        h ?: return false
        val got = try {
            pbkdf2(clean(pin), unhex(h.salt), h.iter)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        } ?: return false
        val want = try {
            unhex(h.hash)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        } ?: return false
        return MessageDigest.isEqual(got, want) // 常量时比较，防时序侧信道
    }

    /** 由 uid 派生的确定性名字：SHA-256 十六进制的前 24 位。 */
    fun nameOf(uid: String): String {
        val d = MessageDigest.getInstance("SHA-256").digest(("lifolo-pin:$uid").toByteArray(Charsets.UTF_8))
        return hex(d).take(24)
    }

    /** PBKDF2-HMAC-SHA256。 */
    fun pbkdf2(pin: String, salt: ByteArray, iter: Int): ByteArray {
        // 先用 SecretKeyFactory；失败或长度不是 32 字节时改用手写实现
        val k = try {
            SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(PBEKeySpec(pin.toCharArray(), salt, iter, 256))
                .encoded
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
        // A 256-bit key length means 32 bytes, one SHA-256 block, so any other size from the
        // factory goes to the manual path instead.
        return if (k != null && k.size == 32) k else pbkdf2Manual(pin, salt, iter)
    }

    /** 手写 PBKDF2-HMAC-SHA256，只算第一个 32 字节块。 */
    fun pbkdf2Manual(pin: String, salt: ByteArray, iter: Int): ByteArray {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(pin.toByteArray(Charsets.UTF_8), "HmacSHA256")) }
        mac.update(salt)
        var u = mac.doFinal(byteArrayOf(0, 0, 0, 1)) // INT_32_BE(1) → U1
        val acc = u.copyOf()
        // Each round feeds the previous HMAC output back in and XORs it into acc, so iter 1
        // returns U1 and iter 3 returns U1 xor U2 xor U3.
        repeat(iter - 1) { u = mac.doFinal(u); for (i in acc.indices) acc[i] = (acc[i].toInt() xor u[i].toInt()).toByte() }
        return acc
    }

    /** 入册时建新哈希：随机 16 字节 salt，迭代数默认 [ITER]；只存 salt 与哈希。 */
    fun make(pin: String, iter: Int = ITER, random: SecureRandom = SecureRandom()): PinHash {
        val s = ByteArray(16).also { random.nextBytes(it) }
        return PinHash(hex(s), hex(pbkdf2(clean(pin), s, iter)), iter)
    }
}
