/*
 * Holds two states and runs one of ten state-changing actions, chosen by classId. Every branch
 * receives both states in the same order.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableState

/** Handler over two states shared by several screens; [classId] selects the action that runs. */
class CampsLambda18(val firstState: MutableState<*>, val secondState: MutableState<*>, val classId: Int) : () -> Any? {

    override fun invoke(): Any? {
        // Ids 0 to 8 are matched exactly; any other value, such as 9 or -1, runs
        // closeMemberDialog.
        when (this.classId) {
            0 -> return dismissCampDialog(this.firstState, this.secondState)
            1 -> return CampsPane6.closeCampForm(this.firstState, this.secondState)
            2 -> return MyRequestDetailScreen7_1.dismissRequestDialog(this.firstState, this.secondState)
            3 -> return openOfferDialog(this.firstState, this.secondState)
            4 -> return closeOfferDialog(this.firstState, this.secondState)
            5 -> return resetBloodBankForm(this.firstState, this.secondState)
            6 -> return closeBankPageDialog(this.firstState, this.secondState)
            7 -> return closeCampSheet(this.firstState, this.secondState)
            8 -> return openMemberDialog(this.firstState, this.secondState)
            else -> return closeMemberDialog(this.firstState, this.secondState)
        }
    }
}
