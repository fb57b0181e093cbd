package com.garreto.blood.shop.counter

import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONObject
import java.util.concurrent.CancellationException

/**
 * The reset sentinel kept in the desk vault. A wipe is stored as JSON carrying its time
 * and [kept], the count of accounts still held afterwards; any other reset is stored as "1".
 */
data class PinReset(val wiped: Boolean, val at: Long = 0L, val kept: Int = 0) {
    /**
     * "1" is not a JSON object, so parse reads it back as a reset without a wipe.
     */
    fun raw(): String = if (!wiped) "1"
        else JSONObject().put("wipe", true).put("at", at).put("kept", kept).toString()

    companion object {
        /** An absent or blank value means no reset is pending. Any other value that does
         *  not read as a wipe is a reset without a wipe. */
        fun parse(s: String?): PinReset? {
            if (s.isNullOrBlank()) return null
            // A cancelled read is not an unparseable value: propagate it.
            val o = runCatching { JSONObject(s) }
                .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }.getOrNull()
                ?: return PinReset(wiped = false)
            // Only a true wipe flag counts as a wipe. A missing at reads as 0, and a negative kept
            // reads as 0.
            if (o.optBoolean("wipe")) return PinReset(true, o.optLong("at"), o.optInt("kept").coerceAtLeast(0))
            return PinReset(wiped = false)
        }
    }
}
