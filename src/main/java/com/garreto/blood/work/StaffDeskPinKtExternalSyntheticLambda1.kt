/*
 * Binds two strings, a list and two ints to a two-argument function shaped like a composable
 * content lambda. Each call forwards the bound values plus the cast arguments to one of two
 * StaffDeskPinKt bodies.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composer

// Shared lambda holder; classId selects which lambda body runs.
class StaffDeskPinKtExternalSyntheticLambda1(
    val s: String,
    val s1: String,
    val list: List<Any?>,
    val i: Int,
    val i1: Int,
    val classId: Int,
) : (Any?, Any?) -> Any? {
    /**
     * Both branches cast p1 to Composer and p2 to Int, so any other argument types throw
     * ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        when (classId) {
            0 -> StaffDeskPinKt.`$r8$lambda$s_95OhyMNZ_ko2DvzVs52NLZp2A`(
                (s), (s1), (list), (i), (i1), (p1 as Composer), (p2 as Int)
            )
            else -> StaffDeskPinKt.`$r8$lambda$2IpTvnNM7K6vKK4nn3rT2dEBo64`(
                (s), (s1), (list), (i), (i1), (p1 as Composer), (p2 as Int)
            )
        }
}
