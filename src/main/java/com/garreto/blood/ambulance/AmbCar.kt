/*
 * Holds one ambulance's id, name, phone, nullable km and approximate-km flag.
 */
package com.garreto.blood.ambulance

data class AmbCar(
    val id: String,
    val name: String,
    val phone: String,
    val km: Int?,
    val kmApprox: Boolean,
)
