/*
 * Stores a flag, a no-argument function and a number, and runs one of two composable bodies with
 * them plus the Composer and integer from Compose.
 */
package com.garreto.blood.admin

import androidx.compose.runtime.Composer
import com.garreto.blood.labstock.`$r8$lambda$K3SDF_O_s7ibFSGCPSOUA8zsVSg`

// Shared composable lambda; $r8$classId selects which body runs.
class AdminMobileKtExternalSyntheticLambda2(
    z: Boolean,
    function: Function0<*>,
    i: Int,
    i1: Int
) : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int = i1
    @JvmField val `f$0`: Boolean = z
    @JvmField val `f$1`: Function0<*> = function
    @JvmField val `f$2`: Int = i

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        val composer = obj as Composer
        val intValue = obj2 as Int
        return when (`$r8$classId`) {
            // Both bodies take the function f$1 before the flag f$0, and the stored number f$2
            // sits between the Composer and the integer that Compose supplies.
            0 -> `$r8$lambda$jDaUCJbauFjPq0BzjwsEMbgzmCM`(`f$1`, `f$0`, composer, `f$2`, intValue)
            else -> `$r8$lambda$K3SDF_O_s7ibFSGCPSOUA8zsVSg`(`f$1`, `f$0`, composer, `f$2`, intValue)
        }
    }
}
