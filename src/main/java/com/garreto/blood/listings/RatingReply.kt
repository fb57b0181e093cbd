/*
 * Holds a reply's id, text and month; edited is false unless set.
 */
package com.garreto.blood.listings

data class RatingReply(
    val id: String,
    val text: String,
    val month: String,
    val edited: Boolean = false
)
