/*
 * Captures a context and a car; invoking it runs selectCar when classId is 0 and callCar for any
 * other value.
 */
package com.garreto.blood.ambulance

import android.content.Context

class CarLambda3(
    private val ctx: Context,
    private val car: AmbCar,
    private val classId: Int
) : () -> Any? {
    override fun invoke(): Any? = when(classId) {
        0 -> selectCar(
            ctx,
            car,
        )
        else -> callCar(
            ctx,
            car,
        )
    }
}
