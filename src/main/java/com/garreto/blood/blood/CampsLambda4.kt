/*
 * Invokes one of thirty no-argument handlers, picked by the classId fixed at construction, passing
 * each the single MutableState captured with it, and returns the handler's result. Many ids sit in
 * adjacent pairs whose targets are named open and close, such as 6 and 7 or 22 and 23.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableState

// One class shared by several no-argument lambdas that capture a single state; classId selects which body runs.
class CampsLambda4(val classId: Int, val state: MutableState<*>) : Function0<Any?> {

    /**
     * No argument is taken, so every handler works only through the captured state.
     */
    override fun invoke(): Any? {
        // Only 0 to 28 are matched; any other value runs closeInviteDialog, so an unknown id is
        // not rejected.
        return when (classId) {
            0 -> dismissCampDialog(state)
            1 -> EditRequestScreen7.openBloodGroupMenu(state)
            2 -> EditRequestScreen7.closeBloodGroupMenu(state)
            3 -> NewRequestScreen6.openBloodGroupMenu(state)
            4 -> NewRequestScreen6.closeBloodGroupMenu(state)
            5 -> NewRequestScreen6.openDatePicker(state)
            6 -> openAddBank(state)
            7 -> closeAddBank(state)
            8 -> openEditBank(state)
            9 -> closeEditBank(state)
            10 -> openDeleteBank(state)
            11 -> closeDeleteBank(state)
            12 -> openBankFilter(state)
            13 -> closeBankFilter(state)
            14 -> openBankSort(state)
            15 -> closeBankSort(state)
            16 -> openBankStock(state)
            17 -> closeBankStock(state)
            18 -> toggleBankMap(state)
            19 -> closeWorkDialog(state)
            20 -> openCampDialog(state)
            21 -> closeCampDetails(state)
            22 -> openCancelDialog(state)
            23 -> closeCancelDialog(state)
            24 -> openFulfilDialog(state)
            25 -> closeFulfilDialog(state)
            26 -> openRequestMenu(state)
            27 -> closeRequestMenu(state)
            28 -> openInviteDialog(state)
            else -> closeInviteDialog(state)
        }
    }
}
