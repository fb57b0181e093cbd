/*
 * Calls one of two composables with a stored function and two Int arguments plus the current
 * composer and change mask; classId 0 selects doctorPatientsComposable, any other value
 * chamberHubComposable.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer
import com.garreto.blood.doctor.appointment.chamberHubComposable

// classId picks which composable is re-run with the composer.
internal class DoctorPatientsLambda29(
    private val function: Function2<Composer, Int, Unit>,
    private val first: Int,
    private val second: Int,
    private val classId: Int
) : (Composer, Int) -> Any? {
    override fun invoke(composer: Composer, changed: Int): Any? =
        when (classId) {
            0 -> doctorPatientsComposable(function, first, second, composer, changed)
            else -> chamberHubComposable(function, first, second, composer, changed)
        }
}
