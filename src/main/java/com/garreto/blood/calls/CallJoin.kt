package com.garreto.blood.calls

/** Call id, room and connection details for joining a call. */
data class CallJoin(
    val callId: String,
    val room: String,
    val url: String,
    val token: String,
    val peer: CallPeer? = null,
    val video: Boolean? = null,
)
