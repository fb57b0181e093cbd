/*
 * Stores one PayRequest, a flag and two ints, and on invoke passes them, with the Composer and int
 * it receives, to one of three restart functions picked by classId.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer

// Recomposition callback; classId selects which composable is restarted.
public class BizPayLambda0(
    private val request: PayRequest,
    private val flag: Boolean,
    private val firstInt: Int,
    private val secondInt: Int,
    private val classId: Int
) : Function2<Any?, Any?, Any?> {

    public override operator fun invoke(p1: Any?, p2: Any?): Any? {
        val composer: Composer? = p1 as Composer?
        val intValue: Int = p2 as Int
        // Any classId other than 0 or 1 goes to the header branch, so an unknown id does not fail.
        return when (classId) {
            0 -> restartBizPayCard(this.request, this.flag, this.firstInt, this.secondInt, composer, intValue)
            1 -> restartBizPayActions(this.request, this.flag, this.firstInt, this.secondInt, composer, intValue)
            else -> restartBizPayHeader(this.request, this.flag, this.firstInt, this.secondInt, composer, intValue)
        }
    }
}
