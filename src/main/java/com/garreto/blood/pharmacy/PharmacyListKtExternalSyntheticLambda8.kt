/*
 * Holds a Pharmacy and two Compose states so a no-argument callback can pass them to a pick
 * handler by classId.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState

// Dispatches to the lambda body selected by classId.
public class PharmacyListKtExternalSyntheticLambda8(private val pharmacy: Pharmacy, private val state: MutableState<*>, private val state1: MutableState<*>, private val classId: Int):  () -> Unit {
     override fun invoke(): Unit {
        return when (classId) {
            // The handlers take the two states first and the pharmacy last, and any nonzero
            // classId selects the order variant.
            0 -> onPharmacyPicked(state, state1, pharmacy)
            else -> onPharmacyOrderPicked(state, state1, pharmacy)
        }
    }
}
