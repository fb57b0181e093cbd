/*
 * Captures the eleven inputs of a footer so it can be redrawn. invoke casts the composer and flags
 * and passes all captured values, in constructor order, to one of three footer functions. It
 * follows the same layout as the pay card holder plus one extra Boolean, so each argument list has
 * to stay in step with its own footers.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composer

/** Shared composable restart lambda for the footers; [label] selects the footer. */
class OnlineChamberLambda4 : Function2<Any?, Any?, Any?> {
    val label: Int
    val firstText: String
    val secondText: String
    val longValue: Long
    val thirdText: String
    val pay: OnlinePay
    val action: Function0<Unit>
    val nullableLong: Long?
    val flag: Boolean
    val changed: Int
    val defaults: Int

    /**
     * Label 0 draws footer A and label 1 draws footer B. Anything else, including a negative
     * value, draws footer C.
     */
    override fun invoke(composerArg: Any?, flagsArg: Any?): Any? {
        val composer: Composer = composerArg as Composer
        val intValue: Int = flagsArg as Int
        return when (label) {
            0 -> onlineChamberFooterA(
                firstText,
                secondText,
                longValue,
                thirdText,
                pay,
                action,
                nullableLong,
                flag,
                changed,
                defaults,
                composer,
                intValue
            )

            1 -> onlineChamberFooterB(
                firstText,
                secondText,
                longValue,
                thirdText,
                pay,
                action,
                nullableLong,
                flag,
                changed,
                defaults,
                composer,
                intValue
            )

            else -> onlineChamberFooterC(
                firstText,
                secondText,
                longValue,
                thirdText,
                pay,
                action,
                nullableLong,
                flag,
                changed,
                defaults,
                composer,
                intValue
            )
        }
    }

    /**
     * Every field is a read-only val, so changing a footer input means building a new instance
     * rather than updating this one.
     */
    constructor(
        firstText: String,
        secondText: String,
        longValue: Long,
        thirdText: String,
        pay: OnlinePay,
        action: Function0<Unit>,
        nullableLong: Long?,
        flag: Boolean,
        changed: Int,
        defaults: Int,
        label: Int
    ) {
        this.label = label
        this.firstText = firstText
        this.secondText = secondText
        this.longValue = longValue
        this.thirdText = thirdText
        this.pay = pay
        this.action = action
        this.nullableLong = nullableLong
        this.flag = flag
        this.changed = changed
        this.defaults = defaults
    }
}
