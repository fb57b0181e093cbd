package com.garreto.blood.core.security

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.PersistableBundle
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Copies sensitive text to the clipboard, marking it with [EXTRA_IS_SENSITIVE]. Does NOT schedule
 * any clear job. Failures are swallowed; only non-timeout cancellation is rethrown.
 */
object SensitiveClip {
    const val EXTRA_IS_SENSITIVE = "android.content.extra.IS_SENSITIVE"

    fun copy(context: Context, label: String, text: String) {
        try {
            val clip = ClipData.newPlainText(label, text).apply {
                description.extras = PersistableBundle().apply {
                    putBoolean(EXTRA_IS_SENSITIVE, true)
                }
            }
            // A missing clipboard service copies nothing and reports no error.
            context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(clip)
        } catch (e: Throwable) {
            // TimeoutCancellationException subclasses CancellationException, so it is checked
            // first and swallowed like any failure; other cancellation still propagates.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }
}
