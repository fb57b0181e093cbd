package com.garreto.blood.rx

/**
 * Only the first five fields are required; the rest default to empty, false or null. open and
 * deliveryClosed are recomputed from status on every read, so copy() never leaves them stale.
 */
data class RxOrder(
    val id: String,
    val pharmacyName: String,
    val status: String,
    val reason: String,
    val createdAt: Long,
    val mode: String = "shop",
    val price: String = "",
    val eta: String = "",
    val deliveryFee: String = "",
    val missed: List<String> = emptyList(),
    val invoiceId: String = "",
    val askGot: Boolean = false,
    val got: String? = null,
    val pharmacyPhone: String = "",
    val contactOpen: Boolean = false,
    val pharmacyId: String = "",
    // pharmacy option used to order again, if any
    val again: PharmOption? = null,
) {
    /** Whether the delivery fee can no longer be paid for this order. */
    val deliveryClosed: Boolean
        get() = deliveryPayClosed(status, invoiceId)

    /** True while the order is in one of the live statuses. */
    val open: Boolean get() = status in setOf("sent", "ready", "accepted", "out")
}
