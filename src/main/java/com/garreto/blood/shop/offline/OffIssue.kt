/*
 * Immutable record tying an operation id to a code, message and flags.
 */
package com.garreto.blood.shop.offline

/**
 * held and warns may be omitted; they default to false and empty.
 */
data class OffIssue(val opId: String, val type: String, val no: String, val at: Long, val code: String,
                    val message: String, val rejected: Boolean, val summary: String,
                    val held: Boolean = false, val warns: List<String> = emptyList())
