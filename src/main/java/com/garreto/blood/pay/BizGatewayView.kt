package com.garreto.blood.pay

// Gateway view: { gateway, available, frozen, ready[], history[] }.
// `gateway` null => no gateway configured. history defaults empty and
// `ready` defaults to BizPayRules.READY.
data class BizGatewayView(
    val gateway: BizGateway? = null,
    val available: Boolean = true,
    val frozen: Boolean = false,
    val ready: Set<String> = BizPayRules.READY,
    val history: List<BizGatewayChange> = emptyList(),
)
