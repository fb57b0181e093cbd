package com.garreto.blood.shop.offline

import kotlinx.coroutines.CoroutineScope

// Runs a sync of the offline store from the offline desk.
private class OfflineDeskSyncAction(private val store: OfflineStore) {
    /**
     * This returns whatever syncNow returns and is called from within a CoroutineScope.
     */
    suspend operator fun CoroutineScope.invoke() = store.syncNow()
}
