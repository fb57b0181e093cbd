package com.garreto.blood.invoice

/**
 * A recorded cash count: the expected and counted amounts for a period
 * starting at [from], with their difference and a note.
 */
data class CashCount(
    val id: String, val scope: String, val staffId: String?,
    val owner: Boolean, val byName: String, val offline: Boolean,
    val from: Long, val at: Long,
    val opening: Double, val expected: Double, val counted: Double,
    val diff: Double, val note: String,
)
