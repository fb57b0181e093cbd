package com.garreto.blood.ambulance

/** A provider quote, valid until [expiresAt]. */
data class AmbQuote(
    val id: String,
    val name: String,
    val types: List<String>,
    val km: Int?,
    val kmApprox: Boolean,
    val fare: Int,
    val rating: Double,
    val ratingCount: Int,
    val expiresAt: Long,
    val listFare: Int? = null,
)
