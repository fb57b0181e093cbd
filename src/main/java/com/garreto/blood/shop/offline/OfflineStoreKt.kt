@file:JvmName("OfflineStoreKt")

package com.garreto.blood.shop.offline

import com.garreto.blood.core.userText

// Attempts the record; on OffNeeds asks for an approval and records again with it.
// A missing approval throws OffError "cancelled".
suspend fun recordApproved(store: OfflineStore, op: OffOp): OffRecord {
    try {
        return store.record(op)
    } catch (needs: OffNeeds) {
        val approval = Offline.askApproval(needs)
        if (approval == null) throw OffError("cancelled", needs.userText())
        // An OffNeeds thrown by this second call is not caught here and reaches the caller, so
        // approval is asked once.
        return store.record(op, approval)
    }
}

/** The business name the store was opened under, or "" when it has none. */
val OfflineStore.safeName: String get() = (this as? OfflineEngine)?.bizName.orEmpty()
