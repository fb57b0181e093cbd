/*
 * Pairs one hospital with a count and a list of hospitals flagged as possible duplicates.
 */
package com.garreto.blood.doctor

data class HospitalRequestItem(
    val hospital: Hospital,
    val count: Int,
    val possibleDuplicates: List<Hospital>
)
