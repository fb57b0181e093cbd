/*
 * Binds a DayRange to a callback as a no-argument function, so invoking it passes the stored range
 * to action.
 */
package com.garreto.blood.work.settings

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

class DayRangesContentLambda(
    val action: Function1<DayRange, Unit>,
    val range: DayRange,
    val kind: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> action(range)
            else -> action(range)
        }
    }
}
