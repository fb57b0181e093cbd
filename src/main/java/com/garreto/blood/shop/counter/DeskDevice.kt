package com.garreto.blood.shop.counter

import java.util.regex.Pattern
import org.json.JSONObject

/**
 * One paired counter device.
 *
 * - `kind` must be one of [KINDS]; any other kind is rejected by [of].
 * - `series` is the device series name (e.g. `"D1"`); a malformed series is rejected by [of].
 */
data class DeskDevice(
  val deviceId: String,
  val secret: String,
  val kind: String,
  val bizId: String,
  val bizName: String,
  val name: String,
  val series: String,
) {
  /** Bookkeeping uid for this device: [BOOK_PREFIX] followed by the device id. */
  val bookUid: String get() = "$BOOK_PREFIX$deviceId"

  /**
   * Unlike toString, this includes the secret.
   */
  fun json(): JSONObject = JSONObject()
    .put("deviceId", deviceId).put("secret", secret).put("kind", kind)
    .put("bizId", bizId).put("bizName", bizName).put("name", name).put("series", series)

  /** Leaves out the secret and the names. */
  override fun toString(): String = "DeskDevice($deviceId, $kind, $bizId, $series)"

  companion object {
    const val BOOK_PREFIX = "desk:"
    val KINDS: Set<String> = setOf("pharmacy", "lab")

    /**
     * Parse + validate one element. Returns null for a missing, blank, unknown-kind or bad-series
     * element so the caller can skip it.
     */
    fun of(o: JSONObject?): DeskDevice? {
      if (o == null) return null
      val d = DeskDevice(
        deviceId = o.optString("deviceId"), secret = o.optString("secret"),
        kind = o.optString("kind"), bizId = o.optString("bizId"),
        bizName = o.optString("bizName"), name = o.optString("name"),
        series = o.optString("series"),
      )
      // optString yields "" for an absent key, so a missing id, secret or bizId fails the blank
      // checks. bizName and name may be empty.
      if (d.deviceId.isBlank() || d.secret.isBlank() || d.kind !in KINDS || d.bizId.isBlank()) return null
      // Series is "D" and then 1 to 99 with no leading zero: "D1" and "D42" pass, while "D0",
      // "D05" and "D100" are rejected.
      if (!Pattern.compile("^D[1-9][0-9]?$").matcher(d.series).matches()) return null
      return d
    }
  }
}
