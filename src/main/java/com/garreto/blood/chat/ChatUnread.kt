package com.garreto.blood.chat

import androidx.compose.runtime.mutableIntStateOf
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** The unread-messages badge: the server's total, asked again at most every [TTL_MS] unless forced. */
object ChatUnread {
    private const val TTL_MS = 30_000L

    val total = mutableIntStateOf(0)
    private var checkedAt = 0L

    suspend fun refresh(force: Boolean = false, now: Long = System.currentTimeMillis()) {
        if (!force && checkedAt != 0L && now - checkedAt < TTL_MS) return
        checkedAt = now
        try {
            total.intValue = ChatApi.unread()
        } catch (t: Throwable) {
            // Offline and the like leave the badge as it was.
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
        }
    }

    /** Another account: no badge until the next refresh. */
    fun clear() {
        total.intValue = 0
        checkedAt = 0L
    }
}
