package com.garreto.blood.core.data

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.garreto.blood.ambulance.CarLocation
import com.garreto.blood.chat.ChatQueue
import com.garreto.blood.rx.MedAlarms
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

object LocalData {
    @Volatile private var appContext: Context? = null

    /** Holds the application context for later calls and initialises [Drafts]. */
    fun init(context: Context) {
        // Only the application context is kept, so this singleton never retains an Activity.
        appContext = context.applicationContext
        Drafts.init(context)
    }

    /** Wipes user-specific local state. Falls back to the context stored by [init];
     *  does nothing if neither is available. Each step's failure is ignored. */
    fun clearOnLogout(context: Context? = null) {
        val ctx = context?.applicationContext ?: appContext ?: return
        Drafts.dropPending()
        fun ignore(block: () -> Unit) {
            // Coroutine cancellation is rethrown so logout stops when its caller is cancelled, but
            // TimeoutCancellationException, a subclass, is swallowed like any other failure.
            try { block() } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e }
        }
        // Exported share files in the cache directory.
        for (d in SHARE_DIRS) ignore { File(ctx.cacheDir, d).deleteRecursively() }
        // User state persisted in prefs.
        for (p in PREFS) ignore { ctx.getSharedPreferences(p, Context.MODE_PRIVATE).edit().clear().commit() }
        ignore { ChatQueue.clearAll(ctx) }
        ignore { CarLocation.signedOut(ctx) }
        ignore { NotificationManagerCompat.from(ctx).cancelAll() }
        // Reschedule against the now-cleared alarm store.
        ignore { MedAlarms.schedule(ctx) }
    }

    private val SHARE_DIRS = listOf("rx", "chat")

    /** Age after which a shared file becomes eligible for sweeping. */
    const val SHARE_KEEP_MS = 60 * 60 * 1000L

    /** Sweep exported share files older than [SHARE_KEEP_MS]. */
    fun pruneShared(context: Context, now: Long = System.currentTimeMillis()) {
        for (d in SHARE_DIRS) {
            // A missing cache subdirectory yields null and is skipped.
            val files = File(context.applicationContext.cacheDir, d).listFiles() ?: continue
            for (f in files) {
                // The comparison is strict, so a file exactly one hour old is kept; one modified
                // 90 minutes ago (5,400,000 ms > 3,600,000) is deleted.
                if (now - f.lastModified() > SHARE_KEEP_MS) {
                    try { f.deleteRecursively() } catch (e: Throwable) {
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    }
                }
            }
        }
    }

    // Prefs stores cleared on logout.
    private val PREFS = listOf(
        "med_alarms", "amb_req",
        "recent_dest",
        "chat_notify", "doctor_filters", "recent_areas", "form_drafts",
    )
}
