package com.garreto.blood.ambulance

/**
 * A saved ambulance number with its name and district.
 */
data class SavedAmbulance(val name: String, val phone: String, val district: String)
