/*
 * Lets one composable function type stand for five lab lambdas that take the same order, two
 * callbacks and an Int. invoke forwards these, together with the Composer and its Int argument, to
 * the body picked by classId.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.Composer
import com.garreto.blood.rx.LabOrder

/** Shared composable lambda; [classId] picks which wrapped body runs. */
class LabDailyLambda3(
    private val order: LabOrder,
    private val onPrimary: () -> Unit,
    private val onSecondary: () -> Unit,
    private val value: Int,
    private val classId: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, intValue: Int) {
        when (classId) {
            0 -> labDailyLambda2(order, onPrimary, onSecondary, value, composer, intValue)
            1 -> labPriceLambda5(order, onPrimary, onSecondary, value, composer, intValue)
            2 -> labPriceLambda6(order, onPrimary, onSecondary, value, composer, intValue)
            3 -> labPriceLambda7(order, onPrimary, onSecondary, value, composer, intValue)
            else -> labPriceLambda8(order, onPrimary, onSecondary, value, composer, intValue)
        }
    }
}
