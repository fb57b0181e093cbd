/*
 * Holds one ambulance request as plain values (status, time stamps, assigned and fallback cars,
 * fare quote fields and reopen details), with one derived check on its status.
 */
package com.garreto.blood.ambulance

/**
 * Every parameter after canRate has a default, so callers may leave out the quote, fare and reopen
 * fields.
 */
data class AmbReq(
    val id: String, val status: String, val createdAt: Long, val widenAt: Long, val expiresAt: Long,
    val wave: Int, val notified: Int, val pickup: String, val note: String, val type: String?,
    val district: String, val upazilaId: Int?, val unionId: Int?, val gps: Boolean,
    val ambulance: AmbCar?, val cancelledBy: String?, val cancelReason: String?,
    val fallback: List<AmbCar>, val called: List<AmbCar>,
    val canRate: Boolean,
    val quote: Boolean = false, val destLabel: String = "", val maxFare: Int? = null,
    val includeUnknown: Boolean = false, val oxygen: Boolean = false,
    val quotes: List<AmbQuote> = emptyList(), val agreedFare: Int? = null,
    val raiseTo: Int? = null, val unknownFree: Int = 0, val invoiceId: String = "",
    val serverNow: Long = 0, val reached: Int? = null, val moreAdded: Boolean = false,
    val chosenSkipped: Boolean = false, val onWayAt: Long = 0, val quiet: Boolean = false,
    val canCloseTrip: Boolean = false, val canCallDriver: Boolean = false,
    // এই অনুরোধ আবার খোলার তথ্য
    val reopenedBy: String? = null, val reopenedName: String? = null, val reopenReason: String? = null
) {
    /**
     * The check is case-sensitive, so only the exact strings "open", "accepted" and "arrived"
     * count as active; "cancelled" or "Open" give false.
     */
    val active get() = status in listOf("open", "accepted", "arrived")
}
