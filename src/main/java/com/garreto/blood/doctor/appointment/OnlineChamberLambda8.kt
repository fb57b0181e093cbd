/*
 * Stores three untyped values and, when called with no arguments, casts them for one of six
 * handlers chosen by label. What each slot holds changes with the label.
 */
package com.garreto.blood.doctor.appointment

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garreto.blood.doctor.Provider
import kotlinx.coroutines.CoroutineScope

/** Shared no-argument callback over three captured values; [label] selects the handler. */
@Suppress("UNCHECKED_CAST")
class OnlineChamberLambda8 : Function0<Any?> {
    override fun invoke(): Any? {
        return when (label) {
            0 -> onlineChamberStateSync(
                first as MutableState<Any?>,
                second as MutableState<Any?>,
                third as MutableState<Any?>
            )

            1 -> specialtyChoiceSelected(
                first as Function1<Any?, Unit>,
                second as String,
                third as String
            )

            // Unlike the other branches, this one reads second and third before first. That
            // matches the three-argument constructor, which puts the state in first.
            2 -> queueMenuOpSelected(
                second as Function2<Any?, Any?, Unit>,
                third as TodayOp,
                first as MutableState<Any?>
            )

            3 -> queueRowDetailTapped(
                first as Function2<Any?, Any?, Unit>,
                second as QueueRow,
                third as String
            )

            // Label 4 passes the form, a Context and a callback. Any label from 5 up, or a
            // negative one, launches the provider detail with a scope, a provider and a Context.
            4 -> chamberEditContext(first as ChamberForm, second as Context, third as Function0<Unit>)
            else -> providerDetailLaunch(first as CoroutineScope, second as Provider, third as Context)
        }
    }

    val label: Int
    val first: Any?
    val second: Any?
    val third: Any?

    constructor(first: Any?, second: Any?, third: Any?, label: Int) {
        this.label = label
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Fixed to label 2. Putting the function in second and the state in first lets branch 2 read
     * them back correctly.
     */
    constructor(function: Function2<Any?, Any?, Unit>, op: TodayOp, state: MutableState<Any?>) {
        label = 2
        second = function
        third = op
        first = state
    }
}
