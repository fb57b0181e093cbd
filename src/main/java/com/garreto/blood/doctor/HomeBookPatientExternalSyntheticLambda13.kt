/*
 * A callable taking a Composer and an Int. It forwards both, with the stored booking, two
 * callbacks and i, to homeBookLambda3 when classId is 0, otherwise to homeBookLambda4.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.Composer

class HomeBookPatientExternalSyntheticLambda13(
    private val booking: HomeBooking,
    private val function: () -> Any?,
    private val function1: () -> Any?,
    private val i: Int,
    private val classId: Int,
) : Function2<Composer, Int, Any?> {
    override fun invoke(p1: Composer, p2: Int): Any? = when (classId) {
        0 -> homeBookLambda3(booking, function, function1, i, p1, p2)
        else -> homeBookLambda4(booking, function, function1, i, p1, p2)
    }
}
