/*
 * Packs up to four captured values into one no-argument function. When invoked, it forwards them
 * to one of four static targets chosen by `$r8$classId`. Each constructor fills the slots in its
 * own order, so the casts in invoke only succeed when the slot contents match the selected branch.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// D8/R8 synthesized lambda; $r8$classId selects which of the merged lambdas runs
class `RxDetailKt$$ExternalSyntheticLambda11` : Function0<Any?> {
    /**
     * Fixed at 0 or 2 by the first two constructors; the last constructor takes it from its caller
     * for cases 1 and 3.
     */
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: MutableState<*>
    @JvmField val `f$1`: Any?
    @JvmField val `f$2`: Any?
    @JvmField val `f$3`: Any?

    constructor(state: MutableState<*>, state1: MutableState<*>, scope: CoroutineScope, state2: SnackbarHostState) {
        `$r8$classId` = 0
        `f$0` = state
        `f$1` = state1
        `f$2` = scope
        `f$3` = state2
    }

    override fun invoke(): Any? {
        // Any selector other than 0, 1 or 2 takes the last branch, which casts `f$3` to
        // MutableIntState.
        return when (`$r8$classId`) {
            0 -> {
                val scope = `f$2` as CoroutineScope
                RxDetailKt.`$r8$lambda$LaMvY6jpw55n4yYKbqcJXgjW7hc`(`f$0`, `f$1` as MutableState<*>, scope, `f$3` as SnackbarHostState)
            }
            1 -> `RxEditorKt$FreeMedDialog$2`.`$r8$lambda$pxv10apel_MgY_yM3wuTQB9InEw`(`f$2` as Function1<*, *>, `f$0`, `f$1` as MutableState<*>, `f$3` as MutableState<*>)
            2 -> {
                val function = `f$3` as Function0<*>
                LabReportViewKt.`$r8$lambda$_H_fNxPY_DqEIQu_dGMcKUp_rYM`(`f$1` as LabOrder, `f$2` as Context, function, `f$0`)
            }
            else -> PharmacyOrderDialogsKt.`$r8$lambda$GTGoEN9K6lRhzUHpMiV8Q_NYupA`(`f$2` as Function2<*, *, *>, `f$0`, `f$1` as MutableState<*>, `f$3` as MutableIntState)
        }
    }

    /**
     * Slot order differs from argument order here: the LabOrder goes to `f$1` and the callback to
     * `f$3`.
     */
    constructor(order: LabOrder, context: Context, function: Function0<*>, state: MutableState<*>) {
        `$r8$classId` = 2
        `f$1` = order
        `f$2` = context
        `f$3` = function
        `f$0` = state
    }

    constructor(function: Function<*>, state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>, i: Int) {
        `$r8$classId` = i
        `f$2` = function
        `f$0` = state
        `f$1` = state1
        `f$3` = state2
    }
}
