package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState

// Function0 over two captured states shared by several pharmacy lambdas; lambdaId selects which one runs.
class MedQtyLambda6(
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val lambdaId: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        // firstState is never cast. Branch 0 also leaves secondState uncast, and ids 2 and up
        // treat it as a nullable RouteRxSale.
        return when (lambdaId) {
            0 -> dismissQtyDialog(firstState, secondState)
            1 -> onPharmacyAction(firstState, secondState as MutableState<RouteRxSale>)
            else -> onPharmacyPaneAction(firstState, secondState as MutableState<RouteRxSale?>)
        }
    }
}
