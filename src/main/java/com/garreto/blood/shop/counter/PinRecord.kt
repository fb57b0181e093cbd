package com.garreto.blood.shop.counter

import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONObject
import java.util.concurrent.CancellationException

/**
 * What is stored per name, written as one blob.
 *
 *   owner — the stored [PinHash], if any.
 *   fails — the failed-attempt counter.
 *   until — epoch ms of the lockout, 0 = not locked.
 */
data class PinRecord(
    val owner: PinHash? = null,
    val fails: Int = 0,
    val until: Long = 0L,
) {
    /**
     * The owner key is left out when there is none, while fails and until are always written.
     */
    fun json(): String = JSONObject().apply {
        owner?.let { put("owner", it.json()) }
        put("fails", fails)
        put("until", until)
    }.toString()

    companion object {
        /** Garbage degrades to a FRESH owner-less record rather than a lockout or a
         *  crash. Negative counters are clamped so a half-corrupted blob can't read
         *  as a huge lockout. A cancelled read is not garbage, so it propagates. */
        fun parse(s: String?): PinRecord {
            // Nothing stored yet gives a fresh record with zero fails that is not locked.
            if (s.isNullOrBlank()) return PinRecord()
            // A timeout is a CancellationException but is excluded from the rethrow, so it
            // degrades to a fresh record.
            return runCatching {
                val o = JSONObject(s)
                // Missing keys read as 0. A stored fails of -3 reads as 0, and an until of -5
                // reads as not locked.
                PinRecord(
                    owner = PinHash.of(o.optJSONObject("owner")),
                    fails = o.optInt("fails").coerceAtLeast(0),
                    until = o.optLong("until").coerceAtLeast(0L),
                )
            }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
                .getOrDefault(PinRecord())
        }
    }
}
