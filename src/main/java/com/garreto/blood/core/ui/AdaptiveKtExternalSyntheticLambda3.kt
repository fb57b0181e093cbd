/*
 * Returns an initial state from one of three factories: AdaptiveKt for classId 0 and 1, and
 * CollapsingHeadKt for any other value.
 */
package com.garreto.blood.core.ui

class AdaptiveKtExternalSyntheticLambda3(
    // Chooses which target invoke() calls.
    val classId: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (classId) {
            0 -> return AdaptiveKt.lambdaDefaultState()
            1 -> return AdaptiveKt.lambdaInitialState()
            else -> return CollapsingHeadKt.lambdaInitialState()
        }
    }
}
