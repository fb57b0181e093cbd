/*
 * Keeps a pay value and its changed bits so one of two pay rows can be drawn again. Label 0
 * selects row A, and every other value selects row B.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composer

/** Shared composable restart lambda for the pay rows; [label] selects the row. */
class OnlineChamberLambda32 : Function2<Any?, Any?, Any?> {
    val changed: Int
    val label: Int
    val pay: OnlinePay

    constructor(pay: OnlinePay, changed: Int, label: Int) {
        this.label = label
        this.pay = pay
        this.changed = changed
    }

    /**
     * The composer and flags arrive untyped and are cast before the branch, then passed after pay
     * and changed.
     */
    override fun invoke(composerArg: Any?, flagsArg: Any?): Any? {
        val composer: Composer = composerArg as Composer
        val intValue: Int = flagsArg as Int
        return when (label) {
            0 -> onlineChamberPayRowA(
                pay,
                changed,
                composer,
                intValue
            )

            else -> onlineChamberPayRowB(
                pay,
                changed,
                composer,
                intValue
            )
        }
    }
}
