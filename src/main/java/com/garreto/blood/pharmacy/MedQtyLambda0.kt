/*
 * Bundles the captured values of several pharmacy-screen callbacks into one no-argument function.
 * invoke reads lambdaId and casts the stored fields to the types each target function takes, then
 * forwards them to selectQty, launchFind, confirmQty or selectTenantPharmacy. The public
 * constructors set lambdaId and place their arguments into the shared slots, so each constructor
 * and the matching branch of invoke must agree on which slot holds which value.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Function0 shared by several pharmacy lambdas; lambdaId selects which one runs.
class MedQtyLambda0 private constructor(
    private val lambdaId: Int,
    private val target: Any?,
    private val firstState: MutableState<*>?,
    private val argument: Any?,
    private val lastState: MutableState<*>?
) : Function0<Any?> {

    /**
     * Fixes lambdaId to 3, which falls to the else branch, and moves targetState into the target
     * slot; selectTenantPharmacy reads it as its fourth argument.
     */
    constructor(
        firstState: MutableState<*>?,
        argumentState: MutableState<*>?,
        lastState: MutableState<*>?,
        targetState: MutableState<*>?
    ) : this(3, targetState, firstState, argumentState, lastState)

    constructor(
        target: Any?,
        firstState: MutableState<*>?,
        argumentState: MutableState<*>?,
        lastState: MutableState<*>?,
        lambdaId: Int
    ) : this(lambdaId, target, firstState, argumentState, lastState)

    /**
     * Fixes lambdaId to 1, so scope goes to target, state to firstState, find to argument and
     * findState to lastState, which are the slots the launchFind branch reads.
     */
    constructor(
        scope: CoroutineScope?,
        find: MyFind?,
        findState: MutableIntState?,
        state: MutableState<*>?
    ) : this(1, scope, state, find, findState)

    override fun invoke(): Any? {
        // A cast to a generic MutableState checks only the MutableState class, because type
        // arguments are erased, so a state holding the wrong value type fails later, where its
        // value is used.
        return when (lambdaId) {
            0 -> selectQty(
                target as Int?,
                firstState as MutableState<Boolean>,
                argument as MutableState<String>,
                lastState as MutableState<PharmacyModel>
            )

            1 -> launchFind(
                target as CoroutineScope,
                argument as MyFind,
                lastState as MutableIntState,
                firstState as MutableState<Boolean>
            )

            2 -> confirmQty(
                target as Function1<Int, Unit>,
                firstState as MutableState<PharmacyModel>,
                argument as MutableState<RouteRxSale>,
                lastState as MutableState<Tenant>
            )

            else -> selectTenantPharmacy(
                firstState as MutableState<PharmacyModel>,
                argument as MutableState<RouteRxSale>,
                lastState as MutableState<Tenant>,
                target as MutableState<Tenant?>
            )
        }
    }
}
