/*
 * Holds two lists together: Ambulance items and AmbDriving entries.
 */
package com.garreto.blood.ambulance

data class AmbMine(val items: List<Ambulance>, val driving: List<AmbDriving>)
