package com.garreto.blood.calls

/** Bir temas için bayraklar. */
data class ContactFlags(
    val canCall: Boolean,
    val canVideo: Boolean,
    val canMessage: Boolean,
    val blocked: Boolean = false,
    val peerUid: String = "",
) {
    /**
     * NONE matches the constructor defaults with all three permissions false.
     */
    companion object {
        /** Tüm izinler kapalı; sunucu reddinde kullanılır. */
        val NONE = ContactFlags(
            canCall = false, canVideo = false, canMessage = false, blocked = false, peerUid = "",
        )
    }
}
