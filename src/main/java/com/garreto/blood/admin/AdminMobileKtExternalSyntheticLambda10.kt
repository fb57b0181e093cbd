/*
 * Stores a list, a text value, a two-argument function and a number, and passes them, followed by
 * the Composer and integer that Compose supplies, to one of two composable bodies.
 */
package com.garreto.blood.admin

import androidx.compose.runtime.Composer

// Shared composable lambda; $r8$classId selects which body runs.
class AdminMobileKtExternalSyntheticLambda10(
    list: List<*>,
    s: String,
    function: Function2<*, *, *>,
    i: Int,
    i1: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * The constructor takes the id last, so i becomes f$3 and i1 the id.
     */
    @JvmField val `$r8$classId`: Int = i1
    @JvmField val `f$0`: List<*> = list
    @JvmField val `f$1`: String = s
    @JvmField val `f$2`: Function2<*, *, *> = function
    @JvmField val `f$3`: Int = i

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        return when (`$r8$classId`) {
            // Both bodies receive the same arguments in f$0 to f$3 order.
            0 -> `$r8$lambda$fscL_qn_tsR4gs5RYJCmBsty8Qk`(`f$0`, `f$1`, `f$2`, `f$3`, obj as Composer, obj2 as Int)
            else -> `$r8$lambda$7_3_ANnQB0VYA0D3Cxb7w1MnWrg`(`f$0`, `f$1`, `f$2`, `f$3`, obj as Composer, obj2 as Int)
        }
    }
}
