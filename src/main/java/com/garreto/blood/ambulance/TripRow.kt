package com.garreto.blood.ambulance

/**
 * One row of the trip history. [destLabel] is the display name of the destination.
 */
data class TripRow(
    val id: String,
    val ambulanceId: String,
    val ambulanceName: String,
    val closedAt: Long,
    val district: String,
    val upazilaId: Int?,
    val destLabel: String,
    val driverName: String?,
    val agreedFare: Int?,
    val invoiceId: String,
    val receiptNo: String,
    val receiptTotal: Double?,
    val hasReceipt: Boolean
) {
    /**
     * Joins trip and ambulance ids, so one trip id listed under two ambulances still gives two
     * distinct keys.
     */
    val key: String get() = "$id:$ambulanceId"
}
