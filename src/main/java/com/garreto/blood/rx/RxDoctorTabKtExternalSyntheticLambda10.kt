/*
 * Forwards a one-argument call to one of two top-level functions, passing along three Compose
 * states, and picks the target by the id set at construction. Each constructor fixes that id and
 * puts its states in the slots the matching branch reads.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class `RxDoctorTabKt$$ExternalSyntheticLambda10` : Function1<Any?, Any?> {
    // Selects which captured lambda this instance forwards to.
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: MutableState<*>
    @JvmField val `f$1`: MutableIntState
    @JvmField val `f$2`: MutableState<*>

    constructor(state: MutableState<*>, state1: MutableIntState, state2: MutableState<*>) {
        this.`$r8$classId` = 0
        this.`f$0` = state
        this.`f$1` = state1
        this.`f$2` = state2
    }

    override fun invoke(o: Any?): Any? {
        return when (this.`$r8$classId`) {
            0 -> {
                val rx = o as Rx
                RxDoctorTabKt.`$r8$lambda$g5OXpSD2YTJMinpOF_I790d6BQ0`(this.`f$0`, this.`f$1`, this.`f$2`, rx)
            }
            else -> {
                // The second constructor stores its arguments in f$0, f$2 and f$1, and this call
                // reads them in that order, so an instance built as (a, b, c) passes a, b, c and
                // then the integer.
                val intValue = o as Int
                MyPrescriptionsKt.`$r8$lambda$HE1q12YQCEV9VHYXBHlSsLCl9dY`(this.`f$0`, this.`f$2`, this.`f$1`, intValue)
            }
        }
    }

    constructor(state: MutableState<*>, state1: MutableState<*>, state2: MutableIntState) {
        this.`$r8$classId` = 1
        this.`f$0` = state
        this.`f$2` = state1
        this.`f$1` = state2
    }
}
