/*
 * Carries a peer's uid, display name and optional photo thumbnail.
 */
package com.garreto.blood.work

data class HubPeer(
    val uid: String,
    val name: String,
    val photoThumb: String = "",
)
