/*
 * Holds two MutableState values and a selector. On invoke it passes both states, in the same
 * order, to one of eleven static functions chosen by `$r8$classId`.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

// D8/R8 synthesized lambda; $r8$classId selects which of the merged lambdas runs
class `RxDetailKt$$ExternalSyntheticLambda12`(
    @JvmField val `f$0`: MutableState<*>,
    @JvmField val `f$1`: MutableState<*>,
    i: Int,
) : Function0<Any?> {
    /**
     * Taken straight from the constructor with no range check, so this value alone decides which
     * branch runs.
     */
    @JvmField val `$r8$classId`: Int = i

    override fun invoke(): Any? {
        // Values 0 to 9 map to fixed targets; every other value, including 10 and negatives, runs
        // the RxTemplatesKt target.
        return when (`$r8$classId`) {
            0 -> RxDetailKt.`$r8$lambda$V8VuQDk_fJdnFl2tp4g44CDMTSs`(`f$0`, `f$1`)
            1 -> `RxActivitySectionKt$RxActivitySection$11`.`$r8$lambda$sFPbESbjYtm1q_qpuGMBB8JaEPc`(`f$0`, `f$1`)
            2 -> `RxActivitySectionKt$RxActivitySection$11`.`$r8$lambda$zMcEpE6o26tI4XjRNCxz_7bFn8M`(`f$0`, `f$1`)
            3 -> `RxCancelKt$RxCancelDialog$4`.`$r8$lambda$KD7GeCGl1drz1pGfujdmDKi4Ssw`(`f$0`, `f$1`)
            4 -> `RxDispenseSafetyKt$RxCodeOpensCard$2`.`$r8$lambda$GrrnjItXWUA2lpRId__9Upq0aSI`(`f$0`, `f$1`)
            5 -> `RxEditorKt$RxEditorDialog$4$3`.`$r8$lambda$HCt4dNuDJi_8vV1O5Wy3vvvfhqY`(`f$0`, `f$1`)
            6 -> LabScreensKt.`$r8$lambda$_wf7JnUWSxMjH_SyQdAKQHFdYTM`(`f$0`, `f$1`)
            7 -> RxActivitySectionKt.`$r8$lambda$UqeDEkKHOPX39m9DCo0yqBOY9bM`(`f$0`, `f$1`)
            8 -> RxActivitySectionKt.`$r8$lambda$wVWcRBw7JVBc4d8ltVFnyxAwGo8`(`f$0`, `f$1`)
            9 -> RxDispenseSafetyKt.`$r8$lambda$hQkhYIHd7c42p1jY0mNqeVUYDhI`(`f$0`, `f$1`)
            else -> RxTemplatesKt.`$r8$lambda$2HflJZ3vyRk_VQ6wAQOiT7VqrXc`(`f$0`, `f$1`)
        }
    }
}
