/*
 * Captures four strings, a flag and two counts, and on invoke forwards them with the caller's
 * Composer and Int. The target is recomposeTextFields when classId is 0 and
 * recomposeTextFieldsSecondary for any other value, and both take the arguments in the same order.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer

class PayBusinessKtLambda12 : Function2<Composer, Int, Any?> {
    val flag: Boolean
    // Chooses which captured call invoke() forwards to.
    val classId: Int
    val first: String
    val second: String
    val third: String
    val count: Int
    val count2: Int
    val fourth: String

    /**
     * The constructor order differs from the forwarded order: z is passed third, then context3 and
     * context4, then i and i2 as count and count2. i3 only selects the branch.
     */
    constructor(context: String, context2: String, z: Boolean, context3: String, context4: String, i: Int, i2: Int, i3: Int) : super() {
        classId = i3
        first = context
        second = context2
        flag = z
        third = context3
        fourth = context4
        count = i
        count2 = i2
    }

    override fun invoke(composer: Composer, num: Int): Any? = when (classId) {
        0 -> {
            recomposeTextFields(
                first,
                second,
                flag,
                third,
                fourth,
                count,
                count2,
                composer,
                num,
            )
        }

        else -> {
            recomposeTextFieldsSecondary(
                first,
                second,
                flag,
                third,
                fourth,
                count,
                count2,
                composer,
                num,
            )
        }
    }
}
