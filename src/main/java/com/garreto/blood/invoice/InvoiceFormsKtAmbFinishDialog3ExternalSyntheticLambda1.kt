/*
 * Forwards each fare text input, together with the captured af, state and message, to onFareInput.
 */
package com.garreto.blood.invoice

import androidx.compose.runtime.MutableState

class InvoiceFormsKtAmbFinishDialog3ExternalSyntheticLambda1(
    val af: Int,
    val state: MutableState<String>,
    val message: String,
) : (String) -> Unit {

    override fun invoke(input: String) {
        InvoiceFormsKtAmbFinishDialog3.onFareInput(state, af, message, input)
    }
}
