/*
 * Describes one call as an immutable value whose defaults describe an idle call with mic on and
 * front camera selected; updates come from copy(), and the derived properties below are recomputed
 * from the stored fields on each read, so they never drift from phase or appointmentId.
 */
package com.garreto.blood.calls

/** All call state as a single immutable snapshot. */
data class CallState(
    val phase: CallPhase = CallPhase.IDLE,
    val callId: String = "",
    val video: Boolean = false,
    val outgoing: Boolean = false,
    val ctx: String = "",
    val refId: String = "",
    val appointmentId: String = "",
    val peerName: String = "",
    val peerPhoto: String = "",
    val peerUid: String = "",
    val peerVia: String = "",
    val upgradePending: Boolean = false,
    val upgradeAsked: Boolean = false,
    val upgradeDeclined: Boolean = false,
    val peerPresent: Boolean = false,
    val connectedAt: Long? = null,
    val endReason: EndReason? = null,
    val endMessage: String = "",
    val micOn: Boolean = true,
    val camOn: Boolean = false,
    val speakerOn: Boolean = false,
    val frontCamera: Boolean = true,
    val remoteVideoOn: Boolean = false,
    val poorNetwork: Boolean = false,
    val audioFallback: Boolean = false,
    val audioRoute: String = "",
) {
    /** IDLE and ENDED are not live; every other phase is. */
    val live: Boolean get() = phase != CallPhase.IDLE && phase != CallPhase.ENDED

    /** Phases in which call media is in use. */
    val usesMedia: Boolean get() = phase in setOf(
        CallPhase.OUTGOING, CallPhase.CONNECTING, CallPhase.WAITING,
        CallPhase.ACTIVE, CallPhase.RECONNECTING,
    )

    /**
     * True only when appointmentId holds at least one non-whitespace character, so the default ""
     * and a value like "  " both give false.
     */
    val isAppointment: Boolean get() = appointmentId.isNotBlank()
}
