package com.garreto.blood.invoice

/** Finished-run state: the invoice, if any, and the payment-request error text. */
data class AmbFinished(
    val invoice: Invoice?,
    val payRequestError: String = "",
)
