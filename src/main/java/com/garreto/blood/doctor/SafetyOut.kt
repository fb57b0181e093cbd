package com.garreto.blood.doctor

/** One outing. */
data class SafetyOut(
    val id: String,
    val status: String,
    val area: String,
    val startedAt: Long,
    val backBy: Long,
    val doneAt: Long?,
    val overdue: Boolean,
    val name: String = "",
    val uid: String = ""
)
