package com.garreto.blood.pay

// A chamber's payment configuration and advance policy.
data class PaySettings(
    val methods: List<PayMethod>,
    val advances: List<ChamberAdvance> = emptyList(),
    val pendingUntil: Long? = null,
    val changes: List<PayMethodChange> = emptyList(),
    val frozen: Boolean = false,
    val frozenSince: Long = 0L,
    val onlineRefundHours: Int? = null,
    val advanceAllowed: Boolean = false,
)
