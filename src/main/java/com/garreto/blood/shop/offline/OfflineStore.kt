/*
 * Declares what an offline store provides: its identity, observable status, suspend reads and
 * sync, and the recording of operations.
 */
package com.garreto.blood.shop.offline

import kotlinx.coroutines.flow.StateFlow

interface OfflineStore {
    val kind: String
    val bizId: String
    val status: StateFlow<OfflineStatus>

    fun pending(): Int

    suspend fun items(prefix: String = ""): List<OffItem>

    suspend fun labPrices(): OffLabPrices

    suspend fun chamberDay(id: String): OffChamberDay

    suspend fun syncNow(): Boolean

    /**
     * Can throw OffNeeds; recordApproved then retries with an approval from Offline.askApproval.
     */
    suspend fun record(op: OffOp, approval: OffApproval? = null): OffRecord

    suspend fun receipt(billId: String): OffReceipt?

    suspend fun receipts(limit: Int = 200): List<OffReceipt>
}
