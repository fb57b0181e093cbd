/*
 * Puts many callback-and-state handlers behind one no-argument function object. The caller
 * supplies classId, a callback and a MutableState. Each invoke passes that same pair to the
 * handler chosen by classId and returns that handler's result. The instance keeps nothing beyond
 * these three fields.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

class RxDietKtLambda4(
    @JvmField val classId: Int,
    @JvmField val action: () -> Unit,
    @JvmField val state: MutableState<*>,
) : () -> Any? {

    override fun invoke(): Any? {
        // The mapping is fixed: ids 0 through 27 each name one handler, and every other value,
        // including 28 and negatives, falls through to onRxSendConfirm.
        return when (classId) {
            0 -> onDietEditorAction(action, state)
            1 -> onLabReportEntryBack(action, state)
            2 -> onRxDeliveredDismiss(action, state)
            3 -> onRxDeliveredConfirm(action, state)
            // Case 4 reaches closeDietEditorUnlessBusy, which casts state.value to Boolean, so the
            // state passed for this id must hold a Boolean or invoke throws.
            4 -> closeDietEditorUnlessBusy(action, state)
            5 -> onRxEditorBack(action, state)
            6 -> onReviewReadBack(action, state)
            7 -> onDoctorPatientsConfirm(action, state)
            8 -> onDoctorPatientsDismiss(action, state)
            9 -> onLabReportShare(action, state)
            10 -> onLabReportDelete(action, state)
            11 -> onLabReportDeleteConfirm(action, state)
            12 -> onLabReportDismiss(action, state)
            13 -> onLabReportOpen(action, state)
            14 -> onLabReportAdd(action, state)
            15 -> onLabScreenDismiss(action, state)
            16 -> onPrescriptionOpen(action, state)
            17 -> onPharmacyOrderDismiss(action, state)
            18 -> onActivitySave(action, state)
            19 -> onActivityDismiss(action, state)
            20 -> onRxAgainConfirm(action, state)
            21 -> onRxAvailConfirm(action, state)
            22 -> onRxCancelConfirm(action, state)
            23 -> onRxDeliverPickConfirm(action, state)
            24 -> onRxEditorDismiss(action, state)
            25 -> onRxPhotoOrderConfirm(action, state)
            26 -> onReviewOpen(action, state)
            27 -> onReviewDismiss(action, state)
            else -> onRxSendConfirm(action, state)
        }
    }
}
