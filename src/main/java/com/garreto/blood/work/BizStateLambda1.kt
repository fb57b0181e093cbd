/*
 * Holds two Ints and a Long and, when called with a Composer and an Int, forwards them to one of
 * two composable functions in BizStateKt. classId 0 selects the first and any other value the
 * second, both in the argument order seed, first, second.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composer

class BizStateLambda1 : Function2<Any?, Any?, Any?> {
    val first: Int

    val second: Int

    val seed: Long

    val classId: Int


    constructor(first: Int, second: Int, kind: Int, seed: Long) {
        classId = kind
        this.seed = seed
        this.first = first
        this.second = second
    }


    /**
     * Casts p1 to Composer and p2 to Int, and a wrong type fails the cast.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (classId) {
            0 -> {
                val composer: Composer = p1 as Composer
                val intValue: Int = p2 as Int
                return BizStateKt.`$r8$lambda$HcIdOEAxBGcWLUGJ_gUbkMXBHDQ`(
                    seed,
                    first,
                    second,
                    composer,
                    intValue
                )
            }

            else -> {
                val composer2: Composer = p1 as Composer
                val intValue2: Int = p2 as Int
                return BizStateKt.`$r8$lambda$O__Lm0u1vwck38N3lMV7KtEZl7o`(
                    seed,
                    first,
                    second,
                    composer2,
                    intValue2
                )
            }
        }
    }
}
