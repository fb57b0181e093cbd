/*
 * Runs one of two no-argument handlers on the same two states, always passing f$0 before f$1.
 */
package com.garreto.blood.admin

import androidx.compose.runtime.MutableState

// Shared no-argument lambda; $r8$classId selects which body runs.
class AdminMobileKtExternalSyntheticLambda15(
    state: MutableState<*>,
    state1: MutableState<*>,
    i: Int
) : Function0<Any?> {
    @JvmField val `$r8$classId`: Int = i
    @JvmField val `f$0`: MutableState<*> = state
    @JvmField val `f$1`: MutableState<*> = state1

    override fun invoke(): Any? {
        return when (`$r8$classId`) {
            // Id 0 calls a top-level body; any other id calls the one nested under
            // AdminStepKt$AdminStepHost$3.
            0 -> `$r8$lambda$Mgs5DUam9FBF6kw76sU1_B7nl1A`(`f$0`, `f$1`)
            else -> `AdminStepKt$AdminStepHost$3`.`$r8$lambda$nES0GrWSVLVF7gYZmPnYpep4IrM`(`f$0`, `f$1`)
        }
    }
}
