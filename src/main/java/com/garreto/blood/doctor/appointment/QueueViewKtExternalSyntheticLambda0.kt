/*
 * Adapts a two-argument call into one of four content functions, chosen by the stored classId. It
 * passes the captured text and flags ahead of the composer and int it receives. The first argument
 * must be a Composer and the second an Int, or the casts throw ClassCastException.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composer

/** Composable content lambda selected by [classId], capturing a text and an int. */
class QueueViewKtExternalSyntheticLambda0(
    @JvmField val text: String,
    @JvmField val flags: Int,
    @JvmField val classId: Int,
) : (Any?, Any?) -> Any? {

    override fun invoke(o: Any?, o1: Any?): Any? {
        val composer = o as Composer
        val intValue = o1 as Int
        // Any classId other than 0, 1 or 2 falls to the last ChamberHubKt branch, so an unknown id
        // does not fail but calls that function.
        return when (classId) {
            0 -> QueueViewKt.`$r8$lambda$cLlmC3rw71LWKkr7IJdkitBimrA`(text, flags, composer, intValue)
            1 -> ChamberHubKt.`$r8$lambda$F_rgRRycQPr9x8VwBekcFvqNMy4`(text, flags, composer, intValue)
            2 -> ChamberHubKt.`$r8$lambda$kc7FDarruicUeb5dK3h_g3DL1MY`(text, flags, composer, intValue)
            else -> ChamberHubKt.`$r8$lambda$bgOeB_wUnslfEvocKmDcIAi3qEQ`(text, flags, composer, intValue)
        }
    }
}
