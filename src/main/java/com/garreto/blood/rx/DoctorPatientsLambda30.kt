/*
 * Calls one of two content composables with a stored RxTarget, callback and flags, passing on the
 * composer and change mask; classId 0 picks doctorPatientsContent, anything else
 * doctorPatientsOtherContent.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer

// classId picks which composable is re-run with the composer.
internal class DoctorPatientsLambda30(
    private val target: RxTarget,
    private val function: () -> Unit,
    private val flags: Int,
    private val classId: Int
) : (Composer, Int) -> Any? {
    override fun invoke(composer: Composer, changed: Int): Any? =
        when (classId) {
            0 -> doctorPatientsContent(target, function, flags, composer, changed)
            else -> doctorPatientsOtherContent(target, function, flags, composer, changed)
        }
}
