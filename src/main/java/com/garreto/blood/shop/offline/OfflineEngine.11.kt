package com.garreto.blood.shop.offline

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class OfflineEngine(
    private val env: OffEnv,
    private val gate: OffGate,
    private val sdbdir: String,
) : OfflineStore {

    // Each data operation takes a mutex, runs its work through io and releases the lock.
    private val lock = Mutex()
    private val syncLock = Mutex()
    /** Extra entries counted by [pending] on top of [pendingOps]. */
    private var unreadable: Int = 0

    private val pendingOps = mutableListOf<OpRow>()
    override suspend fun items(barcode: String): List<OffItem> = lock.withLock { io { sq.listItems(barcode) } }
    override suspend fun labPrices(): OffLabPrices = lock.withLock { io { OffLabPrices(sq.listLabTests(), sq.listLabPrices()) } }
    override fun pending(): Int = pendingOps.size + unreadable
    /**
     * Smallest [OpRow.at] among the pending operations, or null when none are queued.
     */
    fun oldestPendingAt(): Long? = pendingOps.minOfOrNull { it.at }
    override suspend fun receipts(limit: Int): List<OffReceipt> = lock.withLock { io { sq.listReceipts(limit) } }
    override suspend fun receipt(checkId: String): OffReceipt? = lock.withLock { io { sq.getReceipt(checkId) } }

    /** Runs the open step through io under [lock], then calls [tickGate]. */
    suspend fun open() {
        lock.withLock {
            io {
                // A failed expiry delete is swallowed so open still reaches tickGate. The cutoff
                // is in seconds: 90_500 ms becomes 90.
                runCatching { sq.deleteExpired(env.nowMillis() / 1000) }
            }
        }
        // Runs only after lock is released.
        tickGate()
    }

    /**
     * Wipe: holds [syncLock] and then [lock] while the wipe runs through io,
     * and returns the count it reports.
     */
    suspend fun pinWipe(): Int {
        // Lock order is syncLock, then lock. Mutex is not reentrant, so a path that holds lock
        // must never wait for syncLock, or the two can deadlock.
        return syncLock.withLock {
            lock.withLock { io { sq.pinWipe() } }
        }
    }
}
