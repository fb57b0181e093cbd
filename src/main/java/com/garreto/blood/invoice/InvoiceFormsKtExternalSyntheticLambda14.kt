/*
 * Click callback that chooses by classId: 0 runs dismissAmbFinished, and any other value runs
 * openIssuedInvoice, both with the captured onDone and finished.
 */
package com.garreto.blood.invoice

class InvoiceFormsKtExternalSyntheticLambda14(
    val onDone: () -> Unit,
    val finished: AmbFinished,
    val classId: Int,
) : () -> Unit {

    override fun invoke() {
        when (classId) {
            0 -> dismissAmbFinished(onDone, finished)
            else -> InvoiceFormsKtAmbFinishDialog13.openIssuedInvoice(onDone, finished)
        }
    }
}
