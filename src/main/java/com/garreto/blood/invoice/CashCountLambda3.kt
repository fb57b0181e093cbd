/*
 * Sends one changed value from a text field, toggle or list picker to the matching handler in the
 * invoice and receipt dialogs, together with the state that handler updates. The handler is chosen
 * by classId. One class shape serves every field, so the caller must pair the right index with the
 * right state.
 */
package com.garreto.blood.invoice

import androidx.compose.runtime.MutableState

internal class CashCountLambda3(private val classId: Int, private val state: MutableState<*>) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        // The value is cast for the chosen branch. If the index does not match the value's type,
        // the call throws ClassCastException. Any index above 27 falls through to the void
        // dialog's note handler.
        return when (classId) {
            0 -> onCashCountTextChange(state, value as String)
            1 -> InvoiceFormsAmbFinishDialog3.onFareChange(state, value as String)
            2 -> InvoiceFormsAmbFinishDialog3.onNoteChange(state, value as String)
            // This branch is the only one that expects a Boolean, so calling index 3 with a String
            // throws.
            3 -> InvoiceFormsAmbFinishDialog3.onPaidChange(state, value as Boolean)
            4 -> InvoiceFormsChamberFeeDialog2.onFeeChange(state, value as String)
            5 -> InvoiceFormsChamberFeeDialog2.onDiscountChange(state, value as String)
            6 -> InvoiceFormsChamberFeeDialog2.onNoteChange(state, value as String)
            7 -> InvoiceFormsLabBillDialog5.onPatientChange(state, value as String)
            8 -> InvoiceFormsLabBillDialog5.onPhoneChange(state, value as String)
            9 -> InvoiceFormsLabBillDialog5.onAgeChange(state, value as String)
            10 -> InvoiceFormsLabBillDialog5.onDoctorChange(state, value as String)
            // The cast to List<String> only checks that the value is a List. The element types are
            // not checked here.
            11 -> InvoiceFormsLabBillDialog5.onTestsChange(state, value as List<String>)
            12 -> InvoiceFormsLabBillDialog5.onDiscountChange(state, value as String)
            13 -> InvoiceFormsLabBillDialog5.onPaidChange(state, value as String)
            14 -> InvoiceFormsLabBillDialog5.onPackagesChange(state, value as List<String>)
            15 -> InvoiceFormsLabBillDialog5.onNoteChange(state, value as String)
            16 -> InvoiceFormsLabBillDialog5.onMethodChange(state, value as String)
            17 -> InvoiceFormsLabBillDialog5.onRefChange(state, value as String)
            18 -> ReceiptsMyReceiptsScreen11.onQueryChange(state, value as String)
            19 -> ReceiptsOverchargeDialog2.onAmountChange(state, value as String)
            20 -> ReceiptsOverchargeDialog2.onReasonChange(state, value as String)
            21 -> ReceiptsPayDueDialog2.onAmountChange(state, value as String)
            22 -> ReceiptsPayDueDialog2.onMethodChange(state, value as String)
            23 -> ReceiptsPayDueDialog2.onNoteChange(state, value as String)
            24 -> ReceiptsReceiptDialog2211.onTextChange(state, value as String)
            25 -> ReceiptsReturnDialog2.onReasonChange(state, value as String)
            26 -> ReceiptsVoidDialog2.onReasonChange(state, value as String)
            27 -> ReceiptsVoidDialog2.onPinChange(state, value as String)
            else -> ReceiptsVoidDialog2.onNoteChange(state, value as String)
        }
    }
}
