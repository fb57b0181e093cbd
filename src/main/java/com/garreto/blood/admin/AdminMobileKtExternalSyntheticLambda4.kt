/*
 * Stores a list, a text value, a three-argument function and a number, and runs one of five
 * composable bodies with them plus the Composer and integer that Compose supplies.
 */
package com.garreto.blood.admin

import androidx.compose.runtime.Composer
import com.garreto.blood.core.ui.`$r8$lambda$oeJ0UTz7Exhhu_tc6GnFYsuan6Y`

// Shared composable lambda; $r8$classId selects which body runs.
class AdminMobileKtExternalSyntheticLambda4(
    list: List<*>,
    s: String,
    function: Function3<*, *, *, *>,
    i: Int,
    i1: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * The id is the constructor's last parameter, so i becomes f$3 and i1 selects the body.
     */
    @JvmField val `$r8$classId`: Int = i1
    @JvmField val `f$0`: List<*> = list
    @JvmField val `f$1`: String = s
    @JvmField val `f$2`: Function3<*, *, *, *> = function
    @JvmField val `f$3`: Int = i

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        return when (`$r8$classId`) {
            // All five bodies take the same arguments in f$0 to f$3 order, so only the id decides
            // which one runs.
            0 -> `$r8$lambda$nFMY2Fmd4mZdJ4A_ub_hb_lzPls`(`f$0`, `f$1`, `f$2`, `f$3`, obj as Composer, obj2 as Int)
            1 -> `$r8$lambda$T4G9BbLkNpJAyOmexHOHXLFUnxw`(`f$0`, `f$1`, `f$2`, `f$3`, obj as Composer, obj2 as Int)
            2 -> `$r8$lambda$mfzq1wYGzs44xqsTI3pSeInvAjA`(`f$0`, `f$1`, `f$2`, `f$3`, obj as Composer, obj2 as Int)
            3 -> `$r8$lambda$Co5ZnZA5BJd3_P4nWSp1OsL1yec`(`f$0`, `f$1`, `f$2`, `f$3`, obj as Composer, obj2 as Int)
            else -> `$r8$lambda$oeJ0UTz7Exhhu_tc6GnFYsuan6Y`(`f$0`, `f$1`, `f$2`, `f$3`, obj as Composer, obj2 as Int)
        }
    }
}
