package com.garreto.blood.shop.offline

import kotlinx.coroutines.flow.StateFlow

interface OfflineStore {
    val kind: String
    val bizId: String
    val status: StateFlow<OfflineStatus>

    fun pending(): Int

    suspend fun items(prefix: String = ""): Any

    suspend fun labPrices(): Any

    suspend fun chamberDay(id: String): Any

    suspend fun syncNow(): Any

    /**
     * May throw OffNeeds; recordApproved catches that and calls again with the approval it
     * obtains.
     */
    suspend fun record(op: OffOp, approval: OffApproval? = null): OffRecord

    suspend fun receipt(billId: String): Any

    suspend fun receipts(limit: Int = 200): Any
}
