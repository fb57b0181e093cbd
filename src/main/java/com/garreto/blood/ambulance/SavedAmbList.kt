package com.garreto.blood.ambulance

/** A list of saved ambulances and the time it was saved. */
data class SavedAmbList(val items: List<SavedAmbulance>, val savedAt: Long)
