package com.garreto.blood.ambulance

// A driver's average rating and how many ratings it comes from.
data class DriverAvg(val name: String, val self: Boolean, val rating: Double, val count: Int)
