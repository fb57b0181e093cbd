/*
 * Models a photo prescription order sent to one pharmacy, with its status, pricing, delivery and
 * payment fields, and derives from the status whether it is open or withdrawable.
 */
package com.garreto.blood.rx

data class PhotoOrder(
    val id             : String,
    val pharmacyId     : String,
    val pharmacyName   : String,
    val pharmacyPhone  : String,
    val status         : String,
    val reason         : String,
    val createdAt      : Long,
    val price          : String,
    val eta            : String,
    val deliveryFee    : String,
    val freeDeliveryOver: Int?,
    val note           : String,
    val invoiceId      : String,
    val payRequestId   : String,
    val payStatus      : String,
    val askGot         : Boolean,
    val got            : String?,
    val contactOpen    : Boolean,
    val hasPhoto       : Boolean,
) {
    val canWithdraw: Boolean get() = status in setOf("sent", "accepted", "ready")
    /**
     * Open adds "out" to the withdrawable statuses, so an order out for delivery stays open but
     * can no longer be withdrawn.
     */
    val open: Boolean get() = status in setOf("sent", "accepted", "ready", "out")
    val deliveryClosed: Boolean get() = deliveryPayClosed(status, invoiceId)
}
