package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

/**
 * Waiting-count mirror keyed on the composite `"${dp}:${chamberKey}"` (no dp → `"me:"`).
 */
object ChamberQueueNow {
    val waiting = SnapshotStateMap<String, Int>()
    /**
     * A null dp becomes "me", so key(null, "a") gives "me:a".
     */
    private fun key(dp: String?, chamberKey: String) = "${dp ?: "me"}:$chamberKey"

    /**
     * One GET of the day feed, mirrored in. A failure here is silent; only a
     * cancellation other than a timeout is rethrown.
     */
    suspend fun load(dp: String?) {
        val day = try {
            QueueApi.day(dp)
        } catch (t: Throwable) {
            // Timeouts are dropped like other failures; other cancellations must still propagate.
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            return
        }
        put(dp, day.chambers)
    }

    /**
     * Null until a load or put has covered that chamber.
     */
    fun of(dp: String?, chamberKey: String): Int? = waiting[key(dp, chamberKey)]

    fun put(dp: String?, chambers: List<QueueChamber>) {
        // The server count wins when present, otherwise rows in "waiting" or "later" are counted;
        // entries are overwritten, never removed.
        chambers.forEach { ch ->
            waiting[key(dp, ch.chamberKey)] =
                ch.waiting ?: ch.rows.count { it.state == "waiting" || it.state == "later" }
        }
    }
}
