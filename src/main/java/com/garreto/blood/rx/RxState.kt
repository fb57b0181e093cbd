package com.garreto.blood.rx

import com.garreto.blood.doctor.str
import org.json.JSONObject

/**
 * The prescription's live state. Nullable where absent.
 */
data class RxState(
  /** Defaults to "active" when blank. */
  val phase: String,
  val primary: String,
  val tone: String,            // defaults to "neutral" when blank
  val cancelled: Boolean,
  val cancelledAt: Long?,
  val medicine: RxStateMed?,
  val lab: RxStateLab?,
  val followUpDate: Long?,
  val lastActivityAt: Long,
  /** Null when the payload carries no timeline. */
  val timeline: List<RxStep>? = null,
  val pastReason: String = "",
  /** The time the course finished; null when not done. */
  val doneAt: Long? = null,
  /** The time it was reopened; null when it never was. */
  val reopenedAt: Long? = null,
  /** (id, at) of the prescription that replaced this one; null when not replaced. */
  val supersededBy: Pair<String, Long?>? = null,
  /** Blank when no cancellation was recorded. */
  val cancelReason: String = "",
  val cancelNote: String = "",
) {
  companion object {
    /** A positive epoch; null for zero/absent. */
    private fun JSONObject.longOrNull(key: String): Long? {
      // Absent and JSON-null keys both return null here, so optLong's default is never used for
      // them.
      if (!has(key) || isNull(key)) return null
      val v = optLong(key)
      // Zero and negative values also become null, so an unset time is never read as epoch 0.
      return if (v > 0) v else null
    }

    /**
     * Builds the state from a JSON payload. Blank phase and tone fall back to "active" and
     * "neutral".
     */
    fun parse(obj: JSONObject?): RxState? {
      // A null payload gives no state at all, not an empty one.
      if (obj == null) return null
      val medObj = obj.optJSONObject("medicine")
      val labObj = obj.optJSONObject("lab")
      // An absent "timeline" leaves timeline null, while an empty array gives an empty list.
      // Entries that are not objects are dropped.
      val tl = obj.optJSONArray("timeline")
      return RxState(
        phase         = obj.str("phase").ifBlank { "active" },
        primary       = obj.str("primary"),
        tone          = obj.str("tone").ifBlank { "neutral" },
        cancelled     = obj.optBoolean("cancelled"),
        cancelledAt   = obj.longOrNull("cancelledAt"),
        medicine      = medObj?.let {
          RxStateMed(
            state = it.str("state"),
            bought = it.optInt("bought"),
            total = it.optInt("total"),
            pharmacyName = it.str("pharmacyName"),
            mode = it.str("mode"),
          )
        },
        lab           = labObj?.let {
          RxStateLab(
            state = it.str("state"),
            orders = it.optInt("orders"),
            reported = it.optInt("reported"),
            labName = it.str("labName"),
            reviewed = it.optBoolean("reviewed"),
          )
        },
        followUpDate  = obj.longOrNull("followUpDate"),
        lastActivityAt = obj.optLong("lastActivityAt"),
        timeline      = tl?.let { arr ->
          (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map { s ->
            RxStep(
              kind = s.str("kind"),
              at = s.optLong("at"),
              name = s.str("name"),
              mode = s.str("mode"),
              count = s.optInt("count"),
              ahead = s.optBoolean("ahead"),
              reason = s.str("reason"),
              note = s.str("note"),
            )
          }
        },
        pastReason    = obj.str("pastReason"),
        doneAt        = obj.longOrNull("doneAt"),
        reopenedAt    = obj.longOrNull("reopenedAt"),
        supersededBy  = obj.optJSONObject("supersededBy")?.let { sb ->
          val id = sb.str("id").ifBlank { null } ?: return@let null
          // Only reached with a non-blank id, since a blank id drops the whole pair. A missing
          // "at" gives 0, not null, unlike the other timestamps.
          val at = sb.optLong("at")
          id to at
        },
        cancelReason  = obj.str("cancelReason"),
        cancelNote    = obj.str("cancelNote"),
      )
    }
  }
}
