package com.garreto.blood.calls

/** A call-screen intent to act on the active call. */
sealed interface CallOp {
    data object Upgrade : CallOp                 // ask peer to switch voice → video
    data object UpgradeAccept : CallOp           // accept an upgrade request
    /**
     * Voice and video answers share this one op and differ only in the video flag.
     */
    data class Accept(val video: Boolean) : CallOp // accept as voice/video
    data object Camera : CallOp                  // mid-call camera action

    /**
     * Join the call scoped to [appointmentId]; [confirm] marks a confirmed re-invocation.
     */
    data class Join(val appointmentId: String, val confirm: Boolean = false) : CallOp
}
