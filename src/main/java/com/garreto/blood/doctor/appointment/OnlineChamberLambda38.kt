/*
 * Captures a text and a pay value for one of two status views. The chosen view is called with them
 * plus the composer and flags supplied at call time. Label 0 picks view A, and any other label
 * picks view B.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composer

/** Shared composable restart lambda for the status views; [label] selects the view. */
class OnlineChamberLambda38 : Function2<Any?, Any?, Any?> {
    val changed: Int
    val label: Int
    val text: String
    val pay: OnlinePay

    /**
     * The parameter order differs from the field order, but each value lands in its named field.
     */
    constructor(text: String, pay: OnlinePay, changed: Int, label: Int) {
        this.label = label
        this.text = text
        this.pay = pay
        this.changed = changed
    }

    override fun invoke(composerArg: Any?, flagsArg: Any?): Any? {
        val composer: Composer = composerArg as Composer
        val intValue: Int = (flagsArg as Int)
        return when (label) {
            0 -> onlineChamberStatusA(
                text,
                pay,
                changed,
                composer,
                intValue
            )

            else -> onlineChamberStatusB(
                text,
                pay,
                changed,
                composer,
                intValue
            )
        }
    }
}
