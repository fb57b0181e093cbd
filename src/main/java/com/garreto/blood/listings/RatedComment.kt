/*
 * Holds one rated review with its comment and an optional reply, which is null when absent.
 */
package com.garreto.blood.listings

data class RatedComment(
    val reviewId: String,
    val month: String,
    val rating: Int,
    val comment: String,
    val reply: RatingReply? = null
)
