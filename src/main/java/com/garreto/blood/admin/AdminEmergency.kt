/*
 * Immutable value for one emergency; each groups entry pairs a string with two integers.
 */
package com.garreto.blood.admin

data class AdminEmergency(
    val id: String,
    val hospitalName: String,
    val district: String,
    val groups: List<Triple<String, Int, Int>>,
    val live: Boolean,
    val endsAt: Long,
    val waves: Int,
)
