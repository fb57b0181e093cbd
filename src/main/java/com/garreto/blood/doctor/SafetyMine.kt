/*
 * Holds an optional contact, an optional active outing and a list of recent outings.
 */
package com.garreto.blood.doctor

data class SafetyMine(
    val contact: SafetyContact?,
    val active: SafetyOut?,
    val recent: List<SafetyOut>
)
