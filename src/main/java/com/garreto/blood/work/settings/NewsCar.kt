/*
 * Immutable value pairing a car's id with its name and vehicleNo.
 */
package com.garreto.blood.work.settings

data class NewsCar(val id: String, val name: String, val vehicleNo: String)
