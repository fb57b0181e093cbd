package com.garreto.blood.ambulance

/**
 * A driver for a scheduled booking.
 */
data class SchedDriver(val uid: String, val name: String)
