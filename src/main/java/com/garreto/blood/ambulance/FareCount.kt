/*
 * Value record: two counts, an optional raise-to amount, hospital names, night flag.
 */
package com.garreto.blood.ambulance

data class FareCount(
    val count: Int,
    val unknown: Int,
    val raiseTo: Int?,
    val hospitals: List<String>,
    val night: Boolean,
)
