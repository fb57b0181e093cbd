/*
 * Picks one of five restart functions by classId and adapts it to the Composer-and-flags function
 * shape, passing along the stored target and changed value. The target is cast without a check, so
 * it must match the chosen branch.
 */
package com.garreto.blood.invoice

import androidx.compose.runtime.Composer
import com.garreto.blood.doctor.Appointment

internal class CashCountLambda14(private val target: Any?, private val changed: Int, private val classId: Int) : Function2<Composer, Int, Any?> {
    override fun invoke(composer: Composer, flags: Int): Any? {
        // Any classId other than 0 to 3 falls through to the finish form.
        return when (classId) {
            0 -> restartCashCountGroup(target as CashCount, changed, composer, flags)
            1 -> restartAppointmentInvoiceForm(target as Appointment, changed, composer, flags)
            2 -> restartAppointmentFeeForm(target as Appointment, changed, composer, flags)
            3 -> restartAppointmentBillForm(target as Appointment, changed, composer, flags)
            else -> restartAppointmentFinishForm(target as Appointment, changed, composer, flags)
        }
    }
}
