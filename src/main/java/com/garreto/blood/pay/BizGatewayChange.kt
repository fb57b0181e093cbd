package com.garreto.blood.pay

// One entry of the gateway change history, summarised for the My Payment screen.
data class BizGatewayChange(
    val change: String,
    val mode: String,
    val appKeyLast4: String,
    val at: Long,
)
