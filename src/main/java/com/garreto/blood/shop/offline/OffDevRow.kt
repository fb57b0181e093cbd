package com.garreto.blood.shop.offline

/** One device row: identity, sync state and counters. */
data class OffDevRow(
    val deviceId: String, val name: String, val series: String, val platform: String,
    val lastSyncAt: Long, val revoked: Boolean, val graceUntil: Long,
    val waiting: Int, val missing: Int, val held: Int, val unseen: Int, val suspicious: Int,
    /** "personal" or "shop"; [shop] is true for the latter. */
    val mode: String = "personal",
    val nowName: String = "",
    val nowSince: Long = 0L
) { val shop: Boolean get() = mode == "shop" }
