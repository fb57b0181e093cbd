package com.garreto.blood.calls

import com.garreto.blood.R
import com.garreto.blood.core.tr

/** Human labels for a call-history row. */
object CallHistoryText {

    /** Direction icon for a history row; a missed call takes precedence. */
    fun icon(c: CallHistoryItem): Int = when {
        // Checked before `incoming`, because every missed call is also incoming.
        c.missed -> R.drawable.ic_call_missed
        c.incoming -> R.drawable.ic_call_received
        else -> R.drawable.ic_call_made
    }

    /** "Audio" / "Video", plus the call's context label when it isn't blank. */
    fun kind(c: CallHistoryItem): String {
        val base = if (c.video) tr("Video", "ভিডিও") else tr("Audio", "অডিও")
        // A blank label adds nothing, leaving just the base word.
        val ctxPrefix = CallCtx.label(c.ctx).takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""
        return base + ctxPrefix
    }

    /**
     * Order matters: `missed` comes first, so only outgoing "missed" rows reach "No answer".
     * Duration shows only for states not matched above.
     */
    fun stateText(c: CallHistoryItem): String = when {
        c.missed -> tr("Missed", "মিসড কল")
        c.state == "declined" -> if (c.incoming)
            tr("Declined", "কেটে দিয়েছেন") else tr("Not answered", "ধরেননি")
        c.state == "missed" -> tr("No answer", "কেউ ধরেননি")
        c.state == "cancelled" -> tr("Cancelled", "বাতিল")
        c.state == "ringing" -> tr("Ringing", "বাজছে")
        c.durationSec > 0 -> CallMachine.duration(c.durationSec.toLong())
        c.incoming -> tr("Incoming", "এসেছে")
        else -> tr("Outgoing", "করেছেন")
    }
}
