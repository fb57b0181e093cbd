/*
 * Takes text shared from another app and either forwards it to MainActivity or shows a hint toast,
 * then finishes in both cases. Text that MapsLink.parse can read, or that at least contains a
 * MapsLink.LINK match, is passed on under EXTRA_PLACE_TEXT. AppPrefs.init runs first, and its
 * failures are swallowed so that the share still goes ahead.
 */
package com.garreto.blood.ambulance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.garreto.blood.MainActivity
import com.garreto.blood.core.AppPrefs
import com.garreto.blood.core.security.IntentAuth
import com.garreto.blood.core.tr
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Receives text shared from other apps; a Google Maps place is passed on
 * to the main screen, anything else gets a short hint.
 */
class ShareActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras are dropped and the rest are joined by a newline, so with both absent the
        // text is empty.
        val shared = listOf(
            intent?.getStringExtra(Intent.EXTRA_SUBJECT),
            intent?.getStringExtra(Intent.EXTRA_TEXT)
        ).filterNotNull().joinToString("\n")

        // Runs before tr picks the hint wording and before MapsLink parses the text.
        try {
            AppPrefs.init(this)
        } catch (e: Throwable) {
            // Failures are ignored, but real cancellation still propagates.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        val parsed = MapsLink.parse(shared)

        // A link that parse cannot read is still forwarded, so MainActivity receives the raw text
        // either way.
        if (parsed == null && !MapsLink.LINK.containsMatchIn(shared)) {
            Toast.makeText(
                this,
                tr("Share a place from Google Maps to call an ambulance there.",
                    "অ্যাম্বুলেন্স ডাকতে Google ম্যাপ থেকে জায়গা শেয়ার করুন।"),
                Toast.LENGTH_LONG
            ).show()
        } else {
            // The text is capped at 2000 characters. CLEAR_TOP with SINGLE_TOP brings an existing
            // MainActivity forward instead of stacking a new copy.
            val open = IntentAuth.stamp(this,
                Intent(this, MainActivity::class.java)
                    .putExtra(EXTRA_PLACE_TEXT, shared.take(2000)))
                .addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_NEW_TASK
                )
            startActivity(open)
        }
        // The activity shows no screen of its own.
        finish()
    }

    companion object {
        /**
         * Extra key that carries the shared text to MainActivity.
         */
        const val EXTRA_PLACE_TEXT = "lifolo.place_text"
    }
}
