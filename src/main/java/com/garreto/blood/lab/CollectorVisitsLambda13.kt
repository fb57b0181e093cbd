/*
 * Adapts one of two handlers to a single untyped argument: the Context constructor sets classId 0,
 * which casts the value to CollectorVisit; the TestParam constructor sets classId 1, which casts
 * it to String.
 */
package com.garreto.blood.lab

import android.content.Context
import androidx.compose.runtime.MutableState

// Single-argument callback shared by two screens; classId selects the handler.
class CollectorVisitsLambda13 private constructor(
    private val classId: Int,
    private val target: Any?,
    private val extra: Any?,
    private val state: MutableState<*>
) : (Any?) -> Unit {

    /**
     * other goes into extra, and invoke passes state before extra, keeping the constructor's
     * order.
     */
    constructor(param: TestParam, state: MutableState<*>, other: MutableState<*>) : this(1, param, other, state)

    constructor(function: Function1<*, *>, context: Context, state: MutableState<*>) : this(0, function, context, state)

    override fun invoke(value: Any?): Unit {
        return when (classId) {
            0 -> collectorVisitSelectedLambda(target as Function1<*, *>, extra as Context, state, value as CollectorVisit)
            else -> rangeEditorBodyLambda(target as TestParam, state, extra as MutableState<*>, value as String)
        }
    }
}
