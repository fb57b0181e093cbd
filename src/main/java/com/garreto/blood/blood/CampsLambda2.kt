package com.garreto.blood.blood

import androidx.compose.runtime.MutableState

/** Handler over a callback and a state shared by several screens; [classId] selects the action that runs. */
class CampsLambda2(val classId: Int, val function: () -> Unit, val showConfirm: MutableState<*>) : () -> Any? {

    override fun invoke(): Any? {
        // classId 0 to 4 pick an action. Any other value runs confirmBankPageAction. Every action
        // gets the same callback and state.
        when (this.classId) {
            0 -> return confirmCampAction(this.function, this.showConfirm)
            1 -> return DonorRow4.confirmDonor(this.function, this.showConfirm)
            2 -> return confirmBankAction(this.function, this.showConfirm)
            3 -> return cancelBankAction(this.function, this.showConfirm)
            4 -> return dismissBankAction(this.function, this.showConfirm)
            else -> return confirmBankPageAction(this.function, this.showConfirm)
        }
    }
}
