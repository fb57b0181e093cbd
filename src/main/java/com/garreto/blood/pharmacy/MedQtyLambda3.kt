/*
 * Pairs two captured states with a one-argument callback. invoke passes firstState unchanged, and
 * secondState cast to its target's state type, together with the incoming value, to one of six
 * handlers: quantity text, pharmacy toggle, pharmacy text, pharmacy selection, search text and
 * RxSent selection.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState
import com.garreto.blood.rx.RxSent

// Function1 over two captured states shared by several pharmacy lambdas; lambdaId selects which one runs.
class MedQtyLambda3(
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val lambdaId: Int
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        // firstState stays MutableState<*> in every branch; only the cast of secondState differs,
        // and because type arguments are erased, that cast cannot catch a state of the wrong value
        // type.
        return when (lambdaId) {
            0 -> onQtyTextChange(firstState, secondState as MutableState<String>, p1 as String)
            1 -> onPharmacyToggle(firstState, secondState as MutableState<String?>, p1 as Boolean)
            2 -> onPharmacyTextChange(firstState, secondState as MutableState<PharmacyModel?>, p1 as String)
            3 -> onPharmacySelected(firstState, secondState as MutableState<Pharmacy?>, p1 as Pharmacy)
            4 -> onPharmacySearchChange(firstState, secondState as MutableState<String?>, p1 as String)
            else -> onRxSentSelected(firstState, secondState as MutableState<RxSent?>, p1 as RxSent)
        }
    }
}
