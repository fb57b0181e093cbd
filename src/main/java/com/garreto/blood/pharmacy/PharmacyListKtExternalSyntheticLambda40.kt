/*
 * Turns an untyped one-argument callback into a tab selection by casting input to Int, failing on
 * null or non-Int values, and passing it with the MutableIntState to one of two tab handlers.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableIntState

// Dispatches to the lambda body selected by classId.
public class PharmacyListKtExternalSyntheticLambda40(private val classId: Int, private val state: MutableIntState):  (Any?) -> Unit {
     override fun invoke(input: Any?) {
        val index = input as Int
        return when (classId) {
            0 -> onNearbyTabSelected(index, state)
            else -> MedFindKtMedFindPanel43.onTabSelected(index, state)
        }
    }
}
