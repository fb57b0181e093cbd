/*
 * Captures a BloodBank with an enabled flag, a Long, an action callback, a Boolean named why and
 * two Ints, and forwards them with a Composer and an Int to one of two composable functions in
 * BizStateKt. classId 0 picks the first and any other value the second, both with the same
 * argument order.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composer
import com.garreto.blood.blood.BloodBank

class BizStateLambda4 : Function2<Any?, Any?, Any?> {
    val bank: BloodBank

    val enabled: Boolean

    val first: Int

    val onAction: Function0<*>

    val second: Int

    val seed: Long

    /**
     * A Boolean here, unlike the StateWhy field of the same name in BizStateLambda16.
     */
    val why: Boolean

    val classId: Int


    constructor(
        bank: BloodBank,
        enabled: Boolean,
        seed: Long,
        onAction: Function0<*>,
        why: Boolean,
        first: Int,
        second: Int,
        kind: Int
    ) {
        classId = kind
        this.bank = bank
        this.enabled = enabled
        this.seed = seed
        this.onAction = onAction
        this.why = why
        this.first = first
        this.second = second
    }


    /**
     * onAction is cast to Function0<Unit?> on each call, which checks only that it is a Function0.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (classId) {
            0 -> {
                val composer: Composer = p1 as Composer
                val intValue: Int = p2 as Int
                return BizStateKt.`$r8$lambda$OPQsXYZ0_oQFT9_IpRfGmpBAtvY`(
                    bank,
                    enabled,
                    seed,
                    onAction as Function0<Unit?>,
                    why,
                    first,
                    second,
                    composer,
                    intValue
                )
            }

            else -> {
                val composer2: Composer = p1 as Composer
                val intValue2: Int = p2 as Int
                return BizStateKt.`$r8$lambda$gG61yKt_MYUiubcEoGo3p9cUt9o`(
                    bank,
                    enabled,
                    seed,
                    onAction as Function0<Unit?>,
                    why,
                    first,
                    second,
                    composer2,
                    intValue2
                )
            }
        }
    }
}
