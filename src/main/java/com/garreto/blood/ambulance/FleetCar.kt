/*
 * One ambulance's reported position and state, as built by FleetApi.parse.
 */
package com.garreto.blood.ambulance

data class FleetCar(
    val ambulanceId: String,
    val name: String,
    val vehicleNo: String,
    val state: String,
    val lat: Double?,
    val lng: Double?,
    val at: Long?,
    val byName: String?,
) {
    /**
     * Skips blank parts, so a car with only a name shows just the name.
     */
    val label: String get() = listOf(name, vehicleNo).filter { it.isNotBlank() }.joinToString(" · ")
    val placed: Boolean get() = lat != null && lng != null
}
