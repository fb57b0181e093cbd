/*
 * Replays rxPaperContent or rxExercisesContent with the captured Rx, two flags and two ints,
 * adding the Composer and Int passed to invoke.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer

// Recomposition lambda; `kind` selects the composable that is re-invoked.
class RxPaperLambda9(
    val rx: Rx,
    val flag1: Boolean,
    val flag2: Boolean,
    val index: Int,
    val extra: Int,
    val kind: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Only kind 0 selects rxPaperContent; any other value goes to rxExercisesContent.
        return when (kind) {
            0 -> rxPaperContent(rx, flag1, flag2, index, extra, p1 as Composer, p2 as Int)
            else -> rxExercisesContent(rx, flag1, flag2, index, extra, p1 as Composer, p2 as Int)
        }
    }
}
