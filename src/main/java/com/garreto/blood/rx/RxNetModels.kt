package com.garreto.blood.rx

/**
 * Whether a delivery's payment is closed: its status is one of the closed ones,
 * or it was delivered with an invoice id set.
 */
fun deliveryPayClosed(status: String, invoiceId: String): Boolean =
    status in setOf("sent", "expired", "withdrawn", "cancelled") ||
        (status == "delivered" && invoiceId.isNotBlank())
