package com.garreto.blood.pay

// `gateway`: the redacted gateway row. Only the last four characters of the app key
// are exposed ("key ending …1234").
data class BizGateway(
    val provider: String = "bkash",
    val mode: String = "sandbox",
    val status: String = "off",
    val appKeyLast4: String = "",
    val verifiedAt: Long = 0L,
    val updatedAt: Long = 0L,
    val lastError: String = "",
    val holdUntil: Long = 0L,
)
