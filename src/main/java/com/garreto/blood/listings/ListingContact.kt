package com.garreto.blood.listings

/** Contact actions for a listing: call or message. A null action is not offered. */
data class ListingContact(
    val phone: String?,
    val onPhone: (() -> Unit)? = null,
    val ctx: String = "",
    val refId: String = "",
    val peerName: String = "",
    val onMessage: (() -> Unit)? = null,
)
