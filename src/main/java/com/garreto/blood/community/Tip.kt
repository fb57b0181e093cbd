package com.garreto.blood.community

/** A community tip. */
data class Tip(
    val id: String,
    val title: String,
    val body: String,
    val authorName: String,
    val badge: String,
    val mine: Boolean,            // written by the current user
    val createdAt: Long,
    val edited: Boolean = false,
    val badgeLabel: String = "",    // display label of [badge]
    val unverified: Boolean = false,
    val checking: Boolean = false,
)
