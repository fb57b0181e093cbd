package com.garreto.blood.calls

data class CallHistoryItem(
    val callId: String,
    val ctx: String,
    val refId: String,
    val peer: CallPeer,
    val video: Boolean,
    val state: String,
    val dir: String, // "in" for incoming
    val startedAt: Long,
    val durationSec: Int,
) {
    /**
     * Any `dir` other than exactly "in" counts as outgoing.
     */
    val incoming: Boolean get() = dir == "in"

    /** It rang and nobody answered — a miss. (A declined one is `declined`.) */
    val missed: Boolean get() = incoming && (state == "missed" || (state == "cancelled" && durationSec == 0))
}
