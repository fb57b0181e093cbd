/*
 * Holds the arguments of one of three text field composables, from this package, the blood package
 * and the lab package, so the composable can be called again with a new Composer and Int. invoke
 * forwards the same six captured fields, in the same order, to every target. The three public
 * constructors take identical parameter types in different orders, and that order alone selects
 * lambdaId, so callers pick the target by the position of their arguments.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.Composer
import com.garreto.blood.blood.recomposeRequestField
import com.garreto.blood.lab.recomposeCollectorVisitField

// Function2 restarting one of three field composables; lambdaId selects which one.
class MedQtyLambda8 private constructor(
    private val lambdaId: Int,
    private val value: String,
    private val limit: Int,
    private val label: String,
    private val onChange: Function1<*, *>,
    private val onDone: Function1<*, *>,
    private val imeAction: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * value, limit, label order selects lambdaId 0, recomposeQtyEditor.
     */
    constructor(
        value: String,
        limit: Int,
        label: String,
        onChange: Function1<*, *>,
        onDone: Function1<*, *>,
        imeAction: Int
    ) : this(0, value, limit, label, onChange, onDone, imeAction)

    /**
     * value then label, with limit after both callbacks, selects lambdaId 2, which reaches
     * recomposeCollectorVisitField through else.
     */
    constructor(
        value: String,
        label: String,
        onChange: Function1<*, *>,
        onDone: Function1<*, *>,
        limit: Int,
        imeAction: Int
    ) : this(2, value, limit, label, onChange, onDone, imeAction)

    /**
     * onChange placed between value and label selects lambdaId 1, recomposeRequestField; all three
     * constructors store into the same fields, so only lambdaId differs.
     */
    constructor(
        value: String,
        onChange: Function1<*, *>,
        label: String,
        onDone: Function1<*, *>,
        limit: Int,
        imeAction: Int
    ) : this(1, value, limit, label, onChange, onDone, imeAction)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // onDone here is a one-argument function, cast to Function1<Any, Unit> in every branch,
        // while p1 and p2 are cast to Composer and Int and throw ClassCastException if they are
        // anything else.
        return when (lambdaId) {
            0 -> recomposeQtyEditor(
                value,
                limit,
                label,
                onChange as Function1<Any, Unit>,
                onDone as Function1<Any, Unit>,
                imeAction,
                p1 as Composer,
                p2 as Int
            )

            1 -> recomposeRequestField(
                value,
                limit,
                label,
                onChange as Function1<Any, Unit>,
                onDone as Function1<Any, Unit>,
                imeAction,
                p1 as Composer,
                p2 as Int
            )

            else -> recomposeCollectorVisitField(
                value,
                limit,
                label,
                onChange as Function1<Any, Unit>,
                onDone as Function1<Any, Unit>,
                imeAction,
                p1 as Composer,
                p2 as Int
            )
        }
    }
}
