package com.garreto.blood.work

/**
 * An audio/video call record seen from this endpoint. Identity is the call session id.
 */
data class HubCall(
    override val at: Long, val callId: String, override val ctx: String, override val refId: String,
    val bizId: String, val dir: String, val video: Boolean, val peer: HubPeer, val byName: String,
    val bySelf: Boolean, val state: String, val answeredAt: Long? = null, val durationSec: Long = 0,
) : HubItem {
    /**
     * Keyed by callId alone, so every record of one call shares a key whatever its state or
     * timestamp.
     */
    override val key get() = "c:$callId"
}
