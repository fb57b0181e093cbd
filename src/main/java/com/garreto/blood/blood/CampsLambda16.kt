/*
 * Routes a changed value to one of four handlers, chosen by choice, that share an error state and
 * a dialog state.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableState
import com.garreto.blood.listings.ListingExtras

class CampsLambda16(
    val err: MutableState<String?>,
    val dialog: MutableState<Long?>,
    val choice: Int,
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        // The casts are nullable, so a null value reaches the handler. Only branch 1 expects
        // ListingExtras; the others expect a String.
        return when (this.choice) {
            0 -> onCampTextChange(err, dialog, value as String?)
            1 -> MyBloodBanksSection921.onExtrasChange(err, dialog, value as ListingExtras?)
            2 -> CampDialog2.onDialogTextChange(err, dialog, value as String?)
            else -> onRequestTextChange(err, dialog, value as String?)
        }
    }
}
