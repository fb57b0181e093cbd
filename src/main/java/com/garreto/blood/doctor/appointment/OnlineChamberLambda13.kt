/*
 * Captures the ten inputs of a pay card so the same card can be drawn again later. invoke casts
 * the composer and flags, then hands every captured value, unchanged and in constructor order, to
 * one of four card functions. All four branches take the same argument list, so only label decides
 * the card, and any label outside 0 to 2 draws card D.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composer

/** Shared composable restart lambda for the pay cards; [label] selects the card. */
class OnlineChamberLambda13 : Function2<Any?, Any?, Any?> {
    val label: Int
    val firstText: String
    val secondText: String
    val longValue: Long
    val thirdText: String
    val pay: OnlinePay
    val action: Function0<Unit>
    /**
     * May be null. It is passed on as is, and any null handling is left to the card function.
     */
    val nullableLong: Long?
    val changed: Int
    /**
     * Forwarded next to changed. Neither is read or altered here.
     */
    val defaults: Int

    /**
     * The stored changed and defaults come before the composer and the call-time flags Int, so the
     * card receives both the captured values and the values from this call.
     */
    override fun invoke(composerArg: Any?, flagsArg: Any?): Any? {
        val composer: Composer = composerArg as Composer
        val intValue: Int = flagsArg as Int
        return when (label) {
            0 -> onlineChamberPayCardA(
                firstText,
                secondText,
                longValue,
                thirdText,
                pay,
                action,
                nullableLong,
                changed,
                defaults,
                composer,
                intValue
            )

            1 -> onlineChamberPayCardB(
                firstText,
                secondText,
                longValue,
                thirdText,
                pay,
                action,
                nullableLong,
                changed,
                defaults,
                composer,
                intValue
            )

            2 -> onlineChamberPayCardC(
                firstText,
                secondText,
                longValue,
                thirdText,
                pay,
                action,
                nullableLong,
                changed,
                defaults,
                composer,
                intValue
            )

            else -> onlineChamberPayCardD(
                firstText,
                secondText,
                longValue,
                thirdText,
                pay,
                action,
                nullableLong,
                changed,
                defaults,
                composer,
                intValue
            )
        }
    }

    /**
     * label comes last here but is read first in invoke. Adding a card needs a new branch and an
     * unused label value, because reusing a value silently redirects an existing card.
     */
    constructor(
        firstText: String,
        secondText: String,
        longValue: Long,
        thirdText: String,
        pay: OnlinePay,
        action: Function0<Unit>,
        nullableLong: Long?,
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
        this.changed = changed
        this.defaults = defaults
    }
}
