/*
 * Holds two strings, a boolean, two ints and an id, and acts as a two-argument function that
 * receives a Composer and an Int. invoke forwards the five captured values, followed by those two
 * arguments, to the function chosen by the id. That function may be in this package or in the
 * doctor packages.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer
import com.garreto.blood.doctor.HomeBookUiKt
import com.garreto.blood.doctor.packages.PackagesPaneKt

/** Shared composable body taking (Composer, changed flags); [`$r8$classId`] selects the lambda body to run. */
class `BizPayKt$$ExternalSyntheticLambda36`(
    @JvmField val `f$3`: Int,
    @JvmField val `f$4`: Int,
    @JvmField val `$r8$classId`: Int,
    @JvmField val `f$0`: String,
    @JvmField val `f$1`: String,
    @JvmField val `f$2`: Boolean
) : Function2<Any?, Any?, Any?> {

    /**
     * Reorders its arguments into fields and fixes the id at 1. For example, ("A", 3, 200, "B",
     * true) gives f$0 "A", f$1 "B", f$2 true, f$3 3 and f$4 200, routing to the HomeBookUiKt
     * branch.
     */
    constructor(sectionTitle: String, pagerSize: Int, pagerHeight: Int, headerText: String, rightText: Boolean) : this(pagerSize, pagerHeight, 1, sectionTitle, headerText, rightText)

    /**
     * Both casts throw ClassCastException if the caller passes anything other than a Composer and
     * an Int.
     */
    override fun invoke(obj: Any?, obj2: Any?): Any? {
        val composer = obj as Composer
        val intValue = obj2 as Int
        // Ids 0 to 9 have explicit branches; any other id reaches the last PaySheetKt function.
        return when (`$r8$classId`) {
            0 -> BizPayKt.`$r8$lambda$KLXCD3tXmYIEwTwPjFg4lFyry5Q`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, composer, intValue)
            1 -> HomeBookUiKt.`$r8$lambda$fOnWqgbNscKTG4kqQKaipl6jBG4`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, composer, intValue)
            2 -> PackagesPaneKt.`$r8$lambda$JbGb8llV5FPCUyilX_ryiNPLCuk`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, composer, intValue)
            3 -> BizPayKt.`$r8$lambda$MbZZ6biK2J2kwbVdlc8rtV48heo`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, composer, intValue)
            4 -> BizPayKt.`$r8$lambda$cv8VbRsAn5F4EtjWNhmzKkFlTjA`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, composer, intValue)
            5 -> PayBusinessKt.`$r8$lambda$DYQXBnVgeHG3TBH_SftpmmeeqMk`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, composer, intValue)
            6 -> PaySheetKt.`$r8$lambda$zbmM_4lK6NnV4hDpOyvDQ6BoUgg`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, composer, intValue)
            7 -> PaySheetKt.`$r8$lambda$iCQlxfG4NcqUl51x_UwmZLCYv3c`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, composer, intValue)
            8 -> PaySheetKt.`$r8$lambda$QuPwJUzD0CYd1eXqlJRJDHMAy6c`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, composer, intValue)
            9 -> PaySheetKt.`$r8$lambda$lXA648uI__mP5LUJAbeGTzfaJnE`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, composer, intValue)
            else -> PaySheetKt.`$r8$lambda$Y5GlDSJ2FKn_pXJeJyY8vGEfzzI`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, composer, intValue)
        }
    }
}
