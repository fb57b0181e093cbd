/*
 * Holds one immutable snapshot of an offline store's state, which OfflineStore.status publishes;
 * every field has a default, so OfflineStatus() is a valid starting value.
 */
package com.garreto.blood.shop.offline

/**
 * Apart from online (true) and gate ("ok"), every default is zero, false, empty or null.
 */
data class OfflineStatus(
    val kind: String = "",
    val bizId: String = "",
    val registered: Boolean = false,
    val series: String = "",
    val online: Boolean = true,
    val syncing: Boolean = false,
    val pending: Int = 0,
    val rejected: Int = 0,
    val warnings: Int = 0,
    val lastSyncAt: Long = 0,
    val asOf: Long = 0,
    val lastError: String? = null,
    val revoked: Boolean = false,
    val gate: String = "ok",
    val offlineDays: Int = 0,
    val graceWarn: Boolean = false,
    val sentAt: Long = 0,
    val unreadable: Int = 0,
)
