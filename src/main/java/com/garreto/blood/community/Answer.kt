package com.garreto.blood.community

/**
 * One answer in the question-answer system. [badge] is the author's badge type;
 * [badgeLabel] is its display label.
 */
data class Answer(
    val id: String,
    val text: String,
    val authorName: String,
    val badge: String,
    val mine: Boolean,
    val createdAt: Long,
    val edited: Boolean = false,
    val badgeLabel: String = "",
    val unverified: Boolean = false,
    val checking: Boolean = false
)
