/*
 * Holds one request as immutable fields; the trailing fare, quote and trip fields have defaults,
 * so callers may omit them.
 */
package com.garreto.blood.ambulance

/**
 * The key getter joins id and ambulanceId with a colon, so id "r1" with ambulanceId "a2" gives
 * "r1:a2". Being outside the constructor, key is left out of equals and hashCode.
 */
data class AmbDriverReq(
    val id: String,
    val status: String,
    val createdAt: Long,
    val expiresAt: Long,
    val ambulanceId: String,
    val km: Int?,
    val kmApprox: Boolean,
    val type: String?,
    val district: String,
    val upazilaId: Int?,
    val unionId: Int?,
    val pickup: String,
    val note: String,
    val called: Boolean,
    val patientName: String,
    val phone: String,
    val lat: Double?,
    val lng: Double?,
    val quote: Boolean = false,
    val destLabel: String = "",
    val oxygen: Boolean = false,
    val night: Boolean = false,
    val suggestedFare: Int? = null,
    val myQuoteFare: Int? = null,
    val myQuoteByMe: Boolean = true,
    val canOffer: Boolean = true,
    val agreedFare: Int? = null,
    val invoiceId: String = "",
    val onWayAt: Long = 0L,
    val ambulanceName: String = "",
    val driverName: String? = null,
    val closedAt: Long = 0L,
    val canReceipt: Boolean = false,
) { val key get() = "$id:$ambulanceId" }
