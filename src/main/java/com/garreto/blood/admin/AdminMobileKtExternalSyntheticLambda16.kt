/*
 * Stores a flag and a number, and runs one of two composable bodies with them and the Composer and
 * integer that Compose passes.
 */
package com.garreto.blood.admin

import androidx.compose.runtime.Composer
import com.garreto.blood.shop.sale.`$r8$lambda$rXjWR1wRLzmI_VtaI99_b0nrmQ4`

// Shared composable lambda; $r8$classId selects which body runs.
class AdminMobileKtExternalSyntheticLambda16(
    z: Boolean,
    i: Int,
    i1: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * The id arrives last in the constructor, after the number.
     */
    @JvmField val `$r8$classId`: Int = i1
    @JvmField val `f$0`: Boolean = z
    @JvmField val `f$1`: Int = i

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // Both casts run before the id is checked, so a wrong Composer or integer fails even for
        // body 0.
        val composer = obj as Composer
        val intValue = obj2 as Int
        return when (`$r8$classId`) {
            0 -> `$r8$lambda$kDDgP1_PeH9aWpAKGMtHwNdFXLM`(`f$0`, `f$1`, composer, intValue)
            else -> `$r8$lambda$rXjWR1wRLzmI_VtaI99_b0nrmQ4`(`f$0`, `f$1`, composer, intValue)
        }
    }
}
