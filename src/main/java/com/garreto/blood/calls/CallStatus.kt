package com.garreto.blood.calls

/**
 * The state of a call as reported for the signed-in user, with the room [url] and
 * [token] needed to join it and the other party in [peer].
 */
data class CallStatus(
    val state: String,
    val ctx: String = "",
    val refId: String = "",
    val startedAt: Long = 0L,
    val endedAt: Long = 0L,
    val video: Boolean = false,
    val url: String = "",
    val token: String = "",
    val peer: CallPeer? = null,
) {
    /**
     * The details needed to join this call as [callId], or null when either the room
     * URL or the token is blank.
     */
    fun join(callId: String): CallJoin? {
        // Both parts are required to join, so a status carrying only one of them yields no join
        // details.
        if (url.isBlank() || token.isBlank()) return null
        return CallJoin(
            callId,
            "",
            url,
            token,
            peer,
            video,
        )
    }
}
