/*
 * Binds a no-argument callback and a MutableState to one of nine dialog handlers chosen by
 * classId. Invoking it passes both unchanged and returns whatever the handler returns, and any id
 * outside 0 to 7 goes to the report dialog handler.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.MutableState

public class BizPayLambda14(
    private val classId: Int,
    private val block: Function0<*>,
    private val state: MutableState<*>
) : Function0<Any?> {

    public override operator fun invoke(): Any? {
        return when (classId) {
            0 -> dismissBizPayDialog(block, state)
            1 -> confirmBizPayDialog(block, state)
            2 -> dismissRefundDialog(block, state)
            3 -> dismissRejectDialog(block, state)
            4 -> dismissReauthDialog(block, state)
            5 -> dismissDetailDialog(block, state)
            6 -> dismissChamberDialog(block, state)
            7 -> dismissBizListDialog(block, state)
            else -> dismissReportDialog(block, state)
        }
    }
}
