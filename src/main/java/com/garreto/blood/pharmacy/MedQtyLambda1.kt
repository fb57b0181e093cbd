/*
 * Holds the arguments of a quantity field composable so it can be called again with a fresh
 * Composer. invoke forwards every captured field, plus the Composer and Int it receives, to
 * recomposeQtyField when lambdaId is 0 and to recomposeQtyInput for any other id.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.Composer

// Function2 restarting one of two quantity field composables; lambdaId selects which one.
class MedQtyLambda1(
    private val value: String,
    private val limit: Int?,
    private val isError: Boolean,
    private val enabled: Boolean,
    private val onChange: Function1<*, *>,
    private val onDone: Function0<*>,
    private val imeAction: Int,
    private val lambdaId: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * p1 and p2 arrive untyped through Function2 and are cast to Composer and Int, so any other
     * argument types throw ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (lambdaId) {
            0 -> recomposeQtyField(
                value,
                limit,
                isError,
                enabled,
                onChange as Function1<Any, Unit>,
                onDone as Function0<Unit>,
                imeAction,
                p1 as Composer,
                p2 as Int
            )

            else -> recomposeQtyInput(
                value,
                limit,
                isError,
                enabled,
                onChange as Function1<Any, Unit>,
                onDone as Function0<Unit>,
                imeAction,
                p1 as Composer,
                p2 as Int
            )
        }
    }
}
