/*
 * Runs one of three no-argument handlers on a function and a state.
 */
package com.garreto.blood.admin

import androidx.compose.runtime.MutableState

// Shared no-argument lambda; $r8$classId selects which body runs and how f$0 is read.
class AdminMobileKtExternalSyntheticLambda25(
    function: Function<*>,
    state: MutableState<*>,
    i: Int
) : Function0<Any?> {
    @JvmField val `$r8$classId`: Int = i
    @JvmField val `f$0`: Function<*> = function
    @JvmField val `f$1`: MutableState<*> = state

    override fun invoke(): Any? {
        return when (`$r8$classId`) {
            // f$0 is kept as a general Function and cast here: id 0 needs a no-argument function,
            // while ids 1 and 2 need a two-argument one, so a mismatched function fails only when
            // invoked.
            0 -> `$r8$lambda$U5N_UT5nPa_ac_MsuOLesmzz38Q`(`f$0` as Function0<*>, `f$1`)
            1 -> `AdminMobileKt$TicketSheet$1`.`$r8$lambda$VvWGLt8sJm_YntS3b_mKR1fg300`(`f$0` as Function2<*, *, *>, `f$1`)
            else -> `AdminMobileKt$TicketSheet$1`.`$r8$lambda$cLVE_kETNwbZE7v6cv16RKyyJEQ`(`f$0` as Function2<*, *, *>, `f$1`)
        }
    }
}
