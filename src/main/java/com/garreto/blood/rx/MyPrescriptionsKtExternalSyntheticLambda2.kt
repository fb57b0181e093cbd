/*
 * Holds a profile, a no-argument callback, a one-argument callback and an int, and forwards them
 * with the composer and change flags to one of two composable functions.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer
import com.garreto.blood.core.data.Profile

// Shared by two composable callbacks; the class id picks which one runs.
class MyPrescriptionsKtExternalSyntheticLambda2(
    @JvmField val `f$3`: Int,
    @JvmField val `$r8$classId`: Int,
    @JvmField val `f$0`: Profile,
    @JvmField val `f$1`: Function0<*>,
    @JvmField val `f$2`: Function1<*, *>,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        return when (`$r8$classId`) {
            // Class id 0 runs the first function and every other id runs the second. Both casts
            // fail unless a Composer and an Int are passed.
            0 -> `$r8$lambda$Wi0y6NJqSr2qNVag0uwjhBhTQqk`(`f$0`, `f$1`, `f$2`, `f$3`, composer as Composer, changed as Int)
            else -> `$r8$lambda$2U_nP75Um3wXrrwQFW82IoqfZ2o`(`f$0`, `f$1`, `f$2`, `f$3`, composer as Composer, changed as Int)
        }
    }
}
