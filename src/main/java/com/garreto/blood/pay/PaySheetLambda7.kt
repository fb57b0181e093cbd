/*
 * Captures an invoice, a text and an integer. When invoked with a composer and an integer, it
 * passes all five values in that order to one of two PaySheetKt functions: classId 0 picks the
 * first and any other id the second.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer
import com.garreto.blood.invoice.Invoice

class PaySheetLambda7(invoice: Invoice?, text: String?, changed: Int, classId: Int) : Function2<Any?, Any?, Any?> {
    // Selects which of the merged lambda bodies this instance runs.
    @JvmField
    val `$r8$classId`: Int = classId
    @JvmField
    val `f$0`: Invoice? = invoice
    @JvmField
    val `f$1`: String? = text
    @JvmField
    val `f$2`: Int = changed

    /**
     * Both arguments are cast before the switch, so a null or non-Int second argument throws
     * whatever the id.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val classId = `$r8$classId`
        val composer = composerArg as Composer?
        val intValue = changedArg as Int
        return when (classId) {
            0 -> PaySheetKt.`$r8$lambda$YcHNrv8pdNgARKWxgMqs2Zy2KcA`(`f$0`, `f$1`, `f$2`, composer, intValue)
            else -> PaySheetKt.`$r8$lambda$LX3eq224FvNcTndzxhTmD0F475o`(`f$0`, `f$1`, `f$2`, composer, intValue)
        }
    }
}
