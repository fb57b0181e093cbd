package com.garreto.blood.shop.offline

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

/**
 * Navigation state for the offline shop screens, kept outside the NavHost.
 */
object OfflineNav {
    /** Non-null while a receipt (with its store) is open. */
    val receipt = mutableStateOf<Pair<OfflineStore, OffReceipt>?>(null, neverEqualPolicy())

    /** Bumped each time a receipt is opened. */
    val changed = mutableIntStateOf(0)

    /** The (kind, bizId) whose device list is open, or null when none is. */
    val devices = mutableStateOf<Pair<String, String>?>(null, neverEqualPolicy())

    fun open(store: OfflineStore, r: OffReceipt) {
        // The count changes even when the same store and receipt are reopened, and
        // neverEqualPolicy makes that receipt write notify observers too.
        changed.intValue++
        receipt.value = store to r
    }
}
