/*
 * Two-argument callable that binds a BloodBank, an action and a changed Int. Called with a
 * Composer and an Int, it renders StaffPageKt.staffBankPanel for classId 0 or
 * BloodBankPageKt.bloodBankPage for any other classId.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composer
import com.garreto.blood.blood.BloodBank
import com.garreto.blood.blood.BloodBankPageKt

// classId selects which of the merged lambda bodies invoke() runs.
class StaffPageKtExternalSyntheticLambda8(
    @JvmField val bank: BloodBank,
    @JvmField val action: Function0<*>,
    @JvmField val changed: Int,
    classId: Int
) : Function2<Any?, Any?, Any?> {
    @JvmField val classId: Int = classId

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Both casts run before the branch, so an argument of the wrong type fails whatever
        // classId is.
        val composer = p1 as Composer
        val intValue = p2 as Int
        when (classId) {
            0 -> return StaffPageKt.staffBankPanel(bank, action, changed, composer, intValue)
            else -> return BloodBankPageKt.bloodBankPage(bank, action, changed, composer, intValue)
        }
    }
}
