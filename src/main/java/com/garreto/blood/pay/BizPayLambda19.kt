/*
 * Turns a MutableState into a one-argument change handler. classId picks one of seventeen
 * updaters, and the incoming value is cast to String, Boolean or BizGatewayView to suit it before
 * the state and value are passed on.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.MutableState

public class BizPayLambda19(
    private val classId: Int,
    private val state: MutableState<*>
) : Function1<Any?, Any?> {

    public override operator fun invoke(p1: Any?): Any? {
        return when (classId) {
            0 -> updateBizPayAmount(state, p1 as String?)
            1 -> GatewayRefundDialogContent.updateRefundAmount(state, p1 as String?)
            // This Boolean cast throws if the value is null or of another type, whereas the
            // String? casts accept null.
            2 -> ChamberAdvanceRowContent.updateAdvanceEnabled(state, p1 as Boolean)
            3 -> ChamberAdvanceRowContent.updateAdvanceAmount(state, p1 as String?)
            4 -> PayReauthDialogForm.updateReauthCode(state, p1 as String?)
            5 -> PayRefundDialogForm.updateFullRefund(state, p1 as Boolean)
            6 -> PayRefundDialogForm.updateRefundValue(state, p1 as String?)
            7 -> PayRefundDialogForm.updateRefundConfirmed(state, p1 as Boolean)
            8 -> PayRejectDialogForm.updateRejectReason(state, p1 as String?)
            9 -> PayClaimSectionContent.updateClaimNo(state, p1 as String?)
            10 -> PayReportDialogForm.updateReportTitle(state, p1 as String?)
            11 -> PayReportDialogForm.updateReportRemark(state, p1 as String?)
            12 -> updateBizPayRemark(state, p1 as String?)
            13 -> updateBizPayReason(state, p1 as String?)
            14 -> updateBizPayAccount(state, p1 as String?)
            // Any id above 15 falls through to the generic business text updater.
            15 -> selectBizPayGateway(state, p1 as BizGatewayView?)
            else -> updatePayBusinessText(state, p1 as String?)
        }
    }
}
