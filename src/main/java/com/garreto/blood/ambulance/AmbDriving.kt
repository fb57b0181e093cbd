package com.garreto.blood.ambulance

/** A car a staff member drives, with its owner's name. */
data class AmbDriving(val staffId: String, val car: Ambulance, val ownerName: String)
