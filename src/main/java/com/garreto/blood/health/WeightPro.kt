/*
 * Immutable value pairing a provider uid and name with an at value and type label.
 */
package com.garreto.blood.health

data class WeightPro(
    val providerUid: String,
    val name: String,
    val at: Long,
    val typeLabel: String
)
