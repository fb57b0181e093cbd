package com.garreto.blood.listings

/**
 * One page of ratings and reviews for a listed service.
 */
data class RatingsPage(
    val kind: String, val id: String, val name: String = "",
    val rating: Double = 0.0, val count: Int = 0,
    val stars: Map<Int, Int> = emptyMap(),
    val comments: Int = 0, val items: List<RatedComment> = emptyList(),
    val next: Int? = null,
    /** Whether the server lets the caller reply to reviews. */
    val canReply: Boolean = false,
)
