/*
 * Renders one car's expense block by passing CarExpenses the car id, the two captured strings, the
 * current counter value and a remembered callback.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState

internal class AmbExpensesPane9(
    internal val a: String,
    internal val b: String,
    internal val bump: MutableIntState,
) : Function4<ColumnScope, CarSpent, Composer, Int, Unit> {
    override fun invoke(scope: ColumnScope, car: CarSpent, composer: Composer, changed: Int) {
        val carId = car.carId
        val bumpValue = AmbExpensesKt.`AmbExpensesPane$lambda$19`(bump)
        composer.startReplaceGroup(-758874305)
        var remembered = composer.rememberedValue()
        // The callback is stored only when the slot is empty. It therefore keeps the bump captured
        // on first composition, even if a later instance holds a different state.
        if (remembered === Composer.Empty) {
            remembered = `AmbDriverKt$$ExternalSyntheticLambda2`(1, bump)
            composer.updateRememberedValue(remembered)
        }
        val onChanged = remembered as Function0<*>
        composer.endReplaceGroup()
        AmbExpensesKt.CarExpenses(carId, a, b, bumpValue, onChanged, composer, 24576)
    }

    companion object {
        /** Bumps the refresh counter. */
        fun incrementBump(state: MutableIntState): Unit {
            // Writes back one more than the value read, so 7 becomes 8; at Int.MAX_VALUE the
            // addition wraps to Int.MIN_VALUE.
            AmbExpensesKt.`AmbExpensesPane$lambda$20`(state, AmbExpensesKt.`AmbExpensesPane$lambda$19`(state) + 1)
            return Unit
        }
    }
}
