package com.garreto.blood.core.data

/** A district with bilingual names and coordinates. */
data class District(val bn: String, val en: String, val lat: Double, val lng: Double)
