package com.garreto.blood.shop.offline

/** One order/bill-marking row. */
data class OffMarkRow(
    val deviceId: String,
    val device: String,
    val opId: String,
    val type: String,
    val at: Long,
    val state: String,
    val reason: String,
    val marks: List<String>,
    val no: String,
    val total: Double?,
    val extra: Double?,
    val customer: String,
    val lines: List<String>,
    val seen: Boolean,
    val invoiceRef: String = "",
)
