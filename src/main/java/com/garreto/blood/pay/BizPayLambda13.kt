/*
 * Returns a newly created state object on each call, chosen by classId, so one class can stand in
 * for nine different factories; every id outside 0 to 7 produces the sheet amount state.
 */
package com.garreto.blood.pay

public class BizPayLambda13(
    private val classId: Int
) : Function0<Any?> {

    public override operator fun invoke(): Any? {
        return when (classId) {
            0 -> newBizPayInputState()
            1 -> newPayBusinessInputState()
            2 -> newPayBusinessFlagState()
            3 -> newPayBusinessErrorState()
            4 -> newPaySheetInputState()
            5 -> newPaySheetFlagState()
            6 -> newPaySheetErrorState()
            7 -> newPaySheetRemarkState()
            else -> newPaySheetAmountState()
        }
    }
}
