/*
 * Binds an ambulance and one state holder into a no-argument callback, so one class serves the
 * select, expense, receipt, edit, remove, toggle, show and open actions on ambulance lists.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableState

class AmbulanceFinderKtLambda3(
    val f0: Ambulance,
    val f1: MutableState<Any?>,
    val classId: Int
) : Function0<Any?> {
    /**
     * Ids 0 to 6 each name one handler, and any other id falls through to openAmbulance, with the
     * same pair passed to every handler in the same order.
     */
    override operator fun invoke(): Any? = when (classId) {
        1 -> AmbExpensesKtExpenseDialogPart2.onExpenseAmbulance(f0, f1)
        2 -> MyAmbulancesKtAmbReceiptsPart2.onReceiptAmbulance(f0, f1)
        0 -> AmbulanceFinderKt.selectAmbulance(f0, f1)
        3 -> MyAmbulancesKtMyAmbulancesSectionPart5.onEditAmbulance(f0, f1)
        4 -> MyAmbulancesKtMyAmbulancesSectionPart5.onRemoveAmbulance(f0, f1)
        5 -> MyAmbulancesKtMyAmbulancesSectionPart5.onToggleAmbulance(f0, f1)
        6 -> MyAmbulancesKtMyAmbulancesSectionPart5.onShowAmbulance(f0, f1)
        else -> AmbulanceFinderKt.openAmbulance(f0, f1)
    }
}
