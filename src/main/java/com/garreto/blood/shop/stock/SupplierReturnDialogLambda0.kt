/*
 * Holds the states and kind, and forwards each new text to supplierReturnDialogLambda, so one
 * object can serve as a text-change callback.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState

/** Text-change handler of the returns dialog. */
class SupplierReturnDialogLambda0(
    private val inputState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val kind: Int,
) : (String) -> Unit {
    override fun invoke(it: String) {
        return supplierReturnDialogLambda(kind, inputState, errorState, it)
    }
}
