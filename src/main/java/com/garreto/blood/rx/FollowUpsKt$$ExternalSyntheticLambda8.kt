/*
 * Captures an int state and a state. When invoked with no arguments, it passes both to one of five
 * static handlers chosen by classId; 4 or any other unmatched value goes to the second RxReviewsKt
 * handler.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Shared lambda class: classId selects which captured lambda body runs.
class `FollowUpsKt$$ExternalSyntheticLambda8`(
    @JvmField val classId: Int,
    intState: MutableIntState,
    state: MutableState<*>,
) : () -> Any? {
    @JvmField val `f$0`: MutableState<*> = state
    @JvmField val `f$1`: MutableIntState = intState

    override fun invoke(): Any? {
        return when (classId) {
            // Every branch passes the int state first, even though the constructor takes it before
            // the state and the fields store it second.
            0 -> FollowUpsKt.`$r8$lambda$NdLo03qj2iTdiwgPq4yGthyDfnM`(`f$1`, `f$0`)
            1 -> LabReportViewKt.`$r8$lambda$AaE7DK16cxmY_YXrDWK5xs81VxA`(`f$1`, `f$0`)
            2 -> MyPrescriptionsKt.`$r8$lambda$s2I5usQ4Mnyl_Swmf8QQzRkoNgA`(`f$1`, `f$0`)
            3 -> RxReviewsKt.`$r8$lambda$TamcCYUXoM7SsRrqN0tcprSjWKs`(`f$1`, `f$0`)
            else -> RxReviewsKt.`$r8$lambda$wZ9xObjv7PnOzX5RPAP7FRxw5o0`(`f$1`, `f$0`)
        }
    }
}
