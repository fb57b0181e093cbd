package com.garreto.blood.pay

/** A refund record of a payment. */
data class PayRefundRow(
    val id: String,
    val amount: Double,
    val via: String,
    val trxId: String,
    val state: String,
    val settledHow: String,
    val at: Long,
)
