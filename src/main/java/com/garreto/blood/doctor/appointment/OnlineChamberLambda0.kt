/*
 * Packs the arguments of one of five composables into one object so Compose can call it again with
 * a fresh composer and flags. The label fixes which composable runs and how the untyped first and
 * second fields are cast. Both constructors fill the same four fields: one is fixed to label 1
 * with a form and a callback, and the other takes any label. The branch in invoke must match the
 * arguments given at construction, because a mismatch only shows up as a ClassCastException when
 * invoke runs.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composer
import com.garreto.blood.core.data.Profile
import com.garreto.blood.doctor.Chamber

/** Shared composable restart lambda; [label] selects which composable is re-invoked. */
@Suppress("UNCHECKED_CAST")
class OnlineChamberLambda0 : Function2<Any?, Any?, Any?> {
    val label: Int
    val second: Any?
    val first: Any?
    val changed: Int

    /**
     * Fixed to label 1. The form goes in second and the callback in first, which is the order that
     * branch 1 reads them back in.
     */
    constructor(form: ChamberForm, function: Function0<Unit>, changed: Int) {
        label = 1
        second = form
        first = function
        this.changed = changed
    }

    /**
     * Compose passes the composer and an Int as Any?, so both are cast first. An argument of any
     * other type fails here, before any branch runs.
     */
    override fun invoke(composerArg: Any?, flagsArg: Any?): Any? {
        val composer: Composer = composerArg as Composer
        val intValue: Int = flagsArg as Int
        return when (label) {
            0 -> onlineChamberPanel(
                first as Function0<Unit>,
                second as Function1<Any?, Unit>,
                changed,
                composer,
                intValue
            )

            1 -> chamberEditScreenContent(
                second as ChamberForm,
                first as Function0<Unit>,
                changed,
                composer,
                intValue
            )

            2 -> chamberEditorContent(
                first as List<Any?>,
                second as Function1<Any?, Unit>,
                changed,
                composer,
                intValue
            )

            3 -> onlineChamberRows(
                first as Chamber,
                second as Function1<Any?, Unit>,
                changed,
                composer,
                intValue
            )

            else -> providerListRow(
                first as String,
                second as Profile,
                changed,
                composer,
                intValue
            )
        }
    }

    /**
     * Label 4, and any value outside 0 to 3, falls to the else branch, which expects a String in
     * first and a Profile in second.
     */
    constructor(first: Any?, changed: Int, label: Int, second: Any?) {
        this.label = label
        this.first = first
        this.second = second
        this.changed = changed
    }
}
