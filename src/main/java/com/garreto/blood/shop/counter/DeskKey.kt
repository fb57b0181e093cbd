package com.garreto.blood.shop.counter

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Device-PIN signing + at-rest key wrap. Pure crypto, unit-testable with no Android. The messages
 * built here are signed with `HMAC-SHA256(key, message)` as a lowercase hex digest.
 */
object DeskKey {
  /** PIN at-rest wrap params: key-derivation iterations, GCM tag length, and the AAD prefix that
   *  binds a wrap to one staff id. */
  const val ITER = 210000
  private const val TAG_BITS = 128
  private const val AAD = "lifolo-desk-pin-v1|"

  /** 64 lowercase hex chars. */
  fun validKey(key: String) = Pattern.compile("^[0-9a-f]{64}$").matcher(key).matches()
  fun validPin(pin: String) = Pattern.compile("^[0-9]{4,6}$").matcher(cleanPin(pin)).matches()
  fun validRef(s: String?) = s != null && Pattern.compile("^[0-9a-f]{64}$").matcher(s).matches()

  /** Trim and fold Bengali digits to ASCII digits; every other char is kept. */
  fun cleanPin(pin: String): String = pin.trim().map { c ->
    when {
      // Bengali digits U+09E6..U+09EF fold to '0'..'9', so 0x09e7 becomes '1'.
      c.code in 0x09e6..0x09ef -> (c.code - 0x09e6 + '0'.code).toChar()
      else -> c
    }
  }.joinToString("")

  /** Op message `"op.<opId>.<deviceId>.<ts>.<sha256(data)>"`. */
  fun opMessage(opId: String, deviceId: String, ts: Long, data: String): String =
    "op.$opId.$deviceId.$ts.${sha256Hex(data)}"

  /** Op approval message `"approve.<opId>.<deviceId>.<ts>.<sha256(data)>.<forStaffId>"`. */
  fun approveOpMessage(opId: String, deviceId: String, ts: Long, data: String, forStaffId: String): String =
    "approve.$opId.$deviceId.$ts.${sha256Hex(data)}.$forStaffId"

  /** Online approval message `"approve.<ts>.<deviceId>.<forStaffId>.<action>.<ref>"`. */
  fun approveOnlineMessage(ts: Long, deviceId: String, forStaffId: String, action: String, ref: String): String =
    "approve.$ts.$deviceId.$forStaffId.$action.$ref"

  /** Unlock message `"unlock.<ts>.<deviceId>.<staffId>"`. */
  fun unlockMessage(ts: Long, deviceId: String, staffId: String): String = "unlock.$ts.$deviceId.$staffId"

  /** Hex char lookup for [hex]. */
  private const val HEX = "0123456789abcdef"

  fun hex(b: ByteArray): String {
    val sb = StringBuilder(b.size * 2)
    for (x in b) {
      // Masking stops bytes of 0x80 and above from going negative. Each byte gives two chars, high
      // nibble first, so 0xAB gives "ab".
      val v = x.toInt() and 0xff
      sb.append(HEX[v ushr 4]).append(HEX[v and 0x0f])
    }
    return sb.toString()
  }

  /** sha256 of the UTF-8 text, lowercase hex. */
  fun sha256Hex(text: String): String =
    hex(MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8)))

  /** `HMAC-SHA256(key, message)` → lowercase hex. */
  fun sign(key: String, message: String): String {
    val mac = Mac.getInstance("HmacSHA256")
    // The hex key's UTF-8 text is the HMAC key, 64 bytes; it is not hex-decoded.
    mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
    return hex(mac.doFinal(message.toByteArray(Charsets.UTF_8)))
  }

  /**
   * The PIN is cleaned again here, so Bengali and ASCII spellings of one PIN derive the same AES
   * key.
   */
  private fun aes(pin: String, salt: ByteArray, iter: Int) =
    SecretKeySpec(PinHasher.pbkdf2(cleanPin(pin), salt, iter), "AES")

  /** PIN-wrap `key` for `staffId`: random salt/iv, AES-GCM under a key derived from the PIN. */
  fun wrap(key: String, pin: String, staffId: String, iter: Int = ITER, random: SecureRandom = SecureRandom()): DeskWrapped {
    // A bad key or PIN throws IllegalArgumentException, whereas unwrap returns null for the same
    // input.
    require(validKey(key) && validPin(pin))
    val salt = ByteArray(16).also(random::nextBytes)
    val iv = ByteArray(12).also(random::nextBytes)
    val c = Cipher.getInstance("AES/GCM/NoPadding")
    c.init(Cipher.ENCRYPT_MODE, aes(pin, salt, iter), GCMParameterSpec(TAG_BITS, iv))
    // Binds the wrap to staffId. Unwrapping under any other staff id fails the GCM tag and yields
    // null.
    c.updateAAD((AAD + staffId).toByteArray(Charsets.UTF_8))
    // The 64-byte key text becomes 80 bytes here: the ciphertext plus the 16-byte tag.
    val box = c.doFinal(key.toByteArray(Charsets.UTF_8))
    return DeskWrapped(1, iter, B64.encode(salt), B64.encode(iv), B64.encode(box))
  }

  /** PIN-unwrap to the raw 64-hex key, or `null` on a wrong/garbled PIN (GCM tag fails) or a
   *  wrong-shape result. */
  fun unwrap(pin: String, staffId: String, w: DeskWrapped): String? {
    // Only version 1 is read. The iteration count comes from the wrap itself, so wraps made with a
    // non-default iter still open.
    if (w.v != 1 || !validPin(pin)) return null
    return try {
      val salt = B64.decode(w.salt)
      val iv = B64.decode(w.iv)
      val box = B64.decode(w.box)
      val c = Cipher.getInstance("AES/GCM/NoPadding")
      c.init(Cipher.DECRYPT_MODE, aes(pin, salt, w.iter), GCMParameterSpec(TAG_BITS, iv))
      c.updateAAD((AAD + staffId).toByteArray(Charsets.UTF_8))
      val key = String(c.doFinal(box), Charsets.UTF_8)
      if (validKey(key)) key else null
    } catch (e: Throwable) {
      // A wrong PIN makes GCM authentication fail, which reads as null. A cancellation other than
      // a timeout is rethrown.
      if (e is CancellationException && e !is TimeoutCancellationException) throw e
      null
    }
  }
}
