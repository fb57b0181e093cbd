/*
 * Captures two strings, two flags and three counts and, given a Composer and an Int, calls
 * recomposeTextToggles with them. The flags and counts are passed interleaved as flag, count,
 * flag2, count2, count3, not in constructor order.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer

class PayBusinessKtLambda27 : Function2<Composer, Int, Any?> {
    val first: String
    val second: String
    val count: Int
    val flag: Boolean
    val flag2: Boolean
    val count2: Int
    val count3: Int

    constructor(i: Int, i2: Int, i3: Int, c: String, str: String, z: Boolean, z2: Boolean) : super() {
        first = c
        second = str
        flag = z
        count = i
        flag2 = z2
        count2 = i2
        count3 = i3
    }

    override fun invoke(composer: Composer, num: Int): Any? = recomposeTextToggles(
        first,
        second,
        flag,
        count,
        flag2,
        count2,
        count3,
        composer,
        num,
    )
}
