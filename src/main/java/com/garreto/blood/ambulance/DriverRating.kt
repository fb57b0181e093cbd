package com.garreto.blood.ambulance

// One rating a driver received: the month, the stars and the comment.
data class DriverRating(val month: String, val rating: Int, val comment: String)
