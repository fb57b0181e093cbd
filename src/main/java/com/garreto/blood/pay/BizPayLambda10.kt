/*
 * Stores a PayRequest and an index, and on invoke hands them, with the received Composer and int,
 * to one of seven restart functions picked by classId.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer

// Recomposition callback; classId selects which composable is restarted.
public class BizPayLambda10(
    private val request: PayRequest,
    private val index: Int,
    private val classId: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * The first argument may be null, but the second must be a non-null Int or the cast throws.
     */
    public override operator fun invoke(p1: Any?, p2: Any?): Any? {
        val composer: Composer? = p1 as Composer?
        val intValue: Int = p2 as Int
        // Ids 0 to 5 map one-to-one; every other id, negatives included, restarts the sheet
        // footer.
        return when (classId) {
            0 -> restartBizPayStatus(this.request, this.index, composer, intValue)
            1 -> restartBizPayAmounts(this.request, this.index, composer, intValue)
            2 -> restartBizPayTimeline(this.request, this.index, composer, intValue)
            3 -> restartBizPayGateway(this.request, this.index, composer, intValue)
            4 -> restartPaySheetHeader(this.request, this.index, composer, intValue)
            5 -> restartPaySheetItems(this.request, this.index, composer, intValue)
            else -> restartPaySheetFooter(this.request, this.index, composer, intValue)
        }
    }
}
