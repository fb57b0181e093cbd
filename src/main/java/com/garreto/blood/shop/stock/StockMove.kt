package com.garreto.blood.shop.stock

// ── One movement ────────────────────────────────────────────────────────

data class StockMove(
    val id: String,
    val kind: String,          // opening / purchase / sale / transfer_in / transfer_out / writeoff / return …
    val delta: Double,         // signed stock change; 0 when the server sent none
    val before: Double?,       // total stock just before — null when not sent
    val after: Double?,        // …and just after
    val reason: String,
    val note: String,
    val deviceId: String,      // which device made it
    val staff: String,
    val at: Long,              // when it happened
    val createdAt: Long,
)
