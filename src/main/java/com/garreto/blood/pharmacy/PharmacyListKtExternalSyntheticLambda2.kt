/*
 * Binds a Pharmacy and a Compose state into a no-argument callback that forwards both to a
 * selection, details or order handler.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState

// Dispatches to the lambda body selected by classId.
public class PharmacyListKtExternalSyntheticLambda2(private val pharmacy: Pharmacy, private val state: MutableState<*>, private val classId: Int):  () -> Unit {
     override fun invoke(): Unit {
        // Every value other than 0 and 1 routes to onPharmacyOrder.
        return when (classId) {
            0 -> onPharmacySelected(pharmacy, state)
            1 -> onPharmacyDetails(pharmacy, state)
            else -> onPharmacyOrder(pharmacy, state)
        }
    }
}
