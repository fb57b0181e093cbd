/*
 * Holds only lambdaId and casts its single argument to whatever type the chosen target expects.
 * Ids 0 and 1 take a SemanticsPropertyReceiver, the three input filters (2 to 4) take a String,
 * and the list key, label and detail functions (5 to 7) take a Pharmacy.
 */
package com.garreto.blood.pharmacy

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

// Function1 without captures shared by several pharmacy lambdas; lambdaId selects which one runs.
class MedQtyLambda2(
    private val lambdaId: Int
) : Function1<Any?, Any?> {

    override fun invoke(semanticsPropertyReceiver: Any?): Any? {
        // Ids of 7 or more all reach pharmacyListDetail through else, and an argument of the wrong
        // type throws ClassCastException at the cast.
        return when (lambdaId) {
            0 -> qtySemantics(semanticsPropertyReceiver as SemanticsPropertyReceiver)
            1 -> qtyPickerSemantics(semanticsPropertyReceiver as SemanticsPropertyReceiver)
            2 -> panelInputFilter(semanticsPropertyReceiver as String)
            3 -> shopEditInputFilter(semanticsPropertyReceiver as String)
            4 -> pharmacyInputFilter(semanticsPropertyReceiver as String)
            5 -> pharmacyListKey(semanticsPropertyReceiver as Pharmacy)
            6 -> pharmacyListLabel(semanticsPropertyReceiver as Pharmacy)
            else -> pharmacyListDetail(semanticsPropertyReceiver as Pharmacy)
        }
    }

}
