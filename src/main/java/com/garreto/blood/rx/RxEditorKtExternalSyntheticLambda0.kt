/*
 * Bundles one RxMed, a no-argument action, a one-argument callback and an Int. When invoked with a
 * composer and an Int, it forwards all six values to one of two RxEditorKt functions.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer

// Shared lambda class; $r8$classId selects which target is invoked.
class `RxEditorKt$$ExternalSyntheticLambda0`(
    med: RxMed?,
    action: Function0<*>?,
    callback: Function1<*, *>?,
    extra: Int,
    classId: Int
) : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: RxMed? = med
    @JvmField val `f$1`: Function0<*>? = action
    @JvmField val `f$2`: Function1<*, *>? = callback
    @JvmField val `f$3`: Int = extra

    override fun invoke(first: Any?, second: Any?): Any? {
        return when (`$r8$classId`) {
            // Only classId 0 reaches this target, and every other value takes the else branch. The
            // second argument is cast to a non-null Int, so a null there throws.
            0 -> RxEditorKt.`$r8$lambda$qzMwP_LrZKvM7XiPtbQfbtHjO8s`(`f$0`, `f$1`, `f$2`, `f$3`, first as Composer?, second as Int)
            else -> RxEditorKt.`$r8$lambda$8bMdeLKJF1cQA7aLRKHnHy48Wt4`(`f$0`, `f$1`, `f$2`, `f$3`, first as Composer?, second as Int)
        }
    }
}
