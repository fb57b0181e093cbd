/*
 * Wraps a no-argument callback and a Compose state into one invocable object that hands both to
 * one of five confirm, dismiss or retry handlers chosen by classId.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState

// Dispatches to the lambda body selected by classId.
public class PharmacyListKtExternalSyntheticLambda19(private val classId: Int, private val function: () -> Unit, private val state: MutableState<*>):  () -> Unit {
     override fun invoke(): Unit {
        // Any classId outside 0 to 3, including negatives, goes to onPaneConfirm.
        return when (classId) {
            0 -> onNearbyConfirm(function, state)
            1 -> PharmacyPanesKtPharmacyOrdersPane2.onOrderConfirm(function, state)
            2 -> onNearbyDismiss(function, state)
            3 -> onNearbyRetry(function, state)
            else -> onPaneConfirm(function, state)
        }
    }
}
