/*
 * Stores up to three captured values for a no-argument callback and dispatches on lambdaId to
 * submitQtyText, saveShopEdit, removeRxSaleLine, openPharmOrder or onRxSentAction. Each public
 * constructor fixes or passes lambdaId and decides which slot holds which value, so it must match
 * the cast order in the branch of invoke it reaches.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.DetailPaneHost
import com.garreto.blood.rx.PharmOrder
import com.garreto.blood.rx.RxSent

// Function0 shared by several pharmacy lambdas; lambdaId selects which one runs.
class MedQtyLambda5 private constructor(
    private val lambdaId: Int,
    private val target: Any?,
    private val state: MutableState<*>?,
    private val argument: Any?
) : Function0<Any?> {

    /**
     * Fixes lambdaId to 1; targetState goes into target, which saveShopEdit receives last as a
     * MutableState<Boolean>.
     */
    constructor(
        state: MutableState<*>?,
        argumentState: MutableState<*>?,
        targetState: MutableState<*>?
    ) : this(1, targetState, state, argumentState)

    /**
     * Fixes lambdaId to 3, putting host in target and order in argument, the slots openPharmOrder
     * reads as DetailPaneHost and PharmOrder.
     */
    constructor(
        host: DetailPaneHost?,
        order: PharmOrder?,
        state: MutableState<*>?
    ) : this(3, host, state, order)

    /**
     * The caller picks lambdaId, and ids 0, 2 and 4 or more can be set only here, with every id
     * from 4 up falling to onRxSentAction.
     */
    constructor(
        target: Any?,
        state: MutableState<*>?,
        argumentState: MutableState<*>?,
        lambdaId: Int
    ) : this(lambdaId, target, state, argumentState)

    override fun invoke(): Any? {
        return when (lambdaId) {
            0 -> submitQtyText(
                target as Function1<String, Unit>,
                state as MutableState<String?>,
                argument as MutableState<Boolean>
            )

            1 -> saveShopEdit(
                state as MutableState<PharmacyModel?>,
                argument as MutableState<Tenant?>,
                target as MutableState<Boolean>
            )

            2 -> removeRxSaleLine(
                target as RxSaleLine,
                state as MutableState<RxSaleLine?>,
                argument as MutableState<Int>
            )

            3 -> openPharmOrder(
                target as DetailPaneHost,
                argument as PharmOrder,
                state as MutableState<RouteRxSale>
            )

            else -> onRxSentAction(
                state as MutableState<Tenant?>,
                argument as MutableState<Int>,
                target as RxSent
            )
        }
    }
}
