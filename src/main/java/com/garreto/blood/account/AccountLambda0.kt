/*
 * Packs the arguments of one of five composable calls into one two-argument function object.
 * Invoke takes a Composer and an Int, casts the stored objects back to the types the chosen target
 * expects, and forwards them together with the captured long, changed and defaults values.
 */
package com.garreto.blood.account

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import com.garreto.blood.core.ui.commonClickModifierLambda
import com.garreto.blood.doctor.HomePay
import com.garreto.blood.doctor.homePayListLambda
import com.garreto.blood.doctor.safetyWatchingLambda
import com.garreto.blood.doctor.SafetyWatching
import com.garreto.blood.labstock.labStockTextsLambda

// Shared composable restart lambda; classId picks the target, the last two ints are passed through as flags.
class AccountLambda0(
    val longValue: Long,
    val first: Any?,
    val second: Any?,
    val changed: Int,
    val defaults: Int,
    val classId: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * Stores the same fields but takes the two objects before the long, which is the order the
     * targets for classId 2 to 4 use.
     */
    constructor(first: Any?, second: Any?, longValue: Long, changed: Int, defaults: Int, classId: Int) :
        this(longValue, first, second, changed, defaults, classId)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        val intValue = p2 as Int
        // Any classId other than 0 to 3, negatives included, reaches labStockTextsLambda. A stored
        // value of the wrong type for the chosen branch makes its cast throw.
        return when (classId) {
            0 -> accountTextSlotLambda(longValue, first as String, second as Function3<*, *, *>, changed, defaults, composer, intValue)
            1 -> commonClickModifierLambda(longValue, first as Function0<*>, second as Modifier, changed, defaults, composer, intValue)
            2 -> homePayListLambda(first as HomePay, second as List<*>, longValue, changed, defaults, composer, intValue)
            3 -> safetyWatchingLambda(first as Function0<*>, second as SafetyWatching, longValue, changed, defaults, composer, intValue)
            else -> labStockTextsLambda(first as String, second as String, longValue, changed, defaults, composer, intValue)
        }
    }
}
