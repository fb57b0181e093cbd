package com.garreto.blood.listings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import com.garreto.blood.calls.CallState
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Which rating question is open right now, if any.
 */
object RatePrompts {
    class Prompt(
        val kind: String,
        val id: String,
        val name: String,
        val basis: RateBasis,
        val prior: RateCheck?,
        val person: Boolean = false,
        val onDone: () -> Unit = {},
    )

    // One slot: a new prompt is ignored while another is pending.
    val pending: MutableState<Prompt?> = mutableStateOf(null, neverEqualPolicy())

    /**
     * A prompt arriving while one is open is dropped, not queued; the next can show only after
     * pending is set back to null.
     */
    fun show(p: Prompt) {
        if (pending.value == null) pending.value = p
    }

    /** The last outgoing blood bank call that ended after connecting. */
    class EndedCall(
        val callId: String,
        val bankId: String,
        val name: String,
        val seconds: Long,
    )
    val endedCall = MutableStateFlow<EndedCall?>(null)

    /** Only an outgoing, connected call to a blood bank that lasted at least a second. */
    fun callEnded(s: CallState, now: Long) {
        /**
         * A call that never connected is ignored.
         */
        val at = s.connectedAt ?: return
        if (s.ctx != "bloodbank" || !s.outgoing || s.callId.isBlank() || s.refId.isBlank()) return
        /**
         * Whole seconds, truncated: 999 ms gives 0 and is dropped, 1999 ms gives 1.
         */
        val secs = (now - at) / 1000
        if (secs > 0) endedCall.value = EndedCall(s.callId, s.refId, s.peerName, secs)
    }
}
