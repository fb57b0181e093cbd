package com.garreto.blood.community

/** A community question. */
data class Question(
    val id: String,
    val text: String,
    val authorName: String?,
    val mine: Boolean,            // written by the current user
    val createdAt: Long,
    val answerCount: Int,
    val edited: Boolean = false,
    val anonymous: Boolean = false,
    val checking: Boolean = false,
    val medicine: Boolean = false,
    val canAnswer: Boolean = false,
)
