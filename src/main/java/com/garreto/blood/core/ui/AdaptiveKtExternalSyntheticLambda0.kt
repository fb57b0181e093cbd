/*
 * Holds a flag and one captured target and replays them as a no-argument function. invoke()
 * forwards both to AdaptiveKt.lambdaFlags or PinLockKt.lambdaPin, depending on which constructor
 * set classId.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.MutableState
import com.garreto.blood.shop.counter.PinLockKt

class AdaptiveKtExternalSyntheticLambda0 : Function0<Any?> {
    // Chooses which target invoke() calls.
    val classId: Int
    val flag: Boolean
    val target: Any?

    constructor(flag: Boolean, state: MutableState<*>?) {
        classId = 1
        this.flag = flag
        target = state
    }

    override fun invoke(): Any? {
        when (classId) {
            // classId 0 is set only by the BooleanArray constructor, so target holds a
            // BooleanArray or null here.
            0 -> return AdaptiveKt.lambdaFlags(target as BooleanArray?, flag)
            else -> return PinLockKt.lambdaPin(target as MutableState<*>?, flag)
        }
    }

    constructor(flags: BooleanArray?, flag: Boolean) {
        classId = 0
        target = flags
        this.flag = flag
    }
}
