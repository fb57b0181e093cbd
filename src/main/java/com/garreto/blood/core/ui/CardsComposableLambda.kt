/*
 * Bundles two stored arguments, a changed value and a selector into one Function2, so one class
 * serves four composable calls. invoke passes the stored values, the composer and the call-time
 * Int to the function that classId picks.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import com.garreto.blood.core.data.BloodRequest

/* Runs one of several composable restart functions, chosen by classId. */
class CardsComposableLambda(val first: Any?, val changed: Int, val classId: Int, val second: Any?) : Function2<Composer, Int, Any?> {
    /**
     * Any classId other than 0, 1 or 2, negative ones included, reaches the BloodRequest branch.
     * An argument of the wrong class throws ClassCastException here.
     */
    override fun invoke(composer: Composer, value: Int): Any? = when(classId) {
      0 -> cardsLabelRestart(
        first as String,
        second as Int?,
        changed,
        composer,
        value
      )
      1 -> buttonsRowContentRestart(
        first as RowScope,
        second as Function3<RowScope, Composer, Int, Unit>,
        changed,
        composer,
        value
      )
      2 -> commonClickableContentRestart(
        first as Function0<Unit>,
        second as Function3<RowScope, Composer, Int, Unit>,
        changed,
        composer,
        value
      )
      else -> commonRequestRestart(
        first as BloodRequest,
        second as Double?,
        changed,
        composer,
        value
      )
    }
}
