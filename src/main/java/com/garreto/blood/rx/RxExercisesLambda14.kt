/*
 * Wraps one captured value as a no-argument function and, on call, passes it to one of five bodies
 * picked by classId, cast to the type that body takes.
 */
package com.garreto.blood.rx

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.snapshots.SnapshotStateList

/** Holds a captured value and forwards to one of several lambda bodies chosen by [classId]. */
class RxExercisesLambda14(val captured: Any?, val classId: Int) : () -> Any? {
    override fun invoke(): Any? {
        // Ids 0 to 3 match exactly, and every other id, negatives included, reaches the PhotoOrder
        // body. A null captured value passes the nullable casts, but a value of another type
        // throws ClassCastException.
        return when (classId) {
            0 -> RxExercisesKt.`$r8$lambda$NMmgJQocF0jac8sk_sd2jGljWnE`(captured as ManagedActivityResultLauncher<*, *>?)
            1 -> `LabScreensKt$LabReportEntryDialog$4$3`.`$r8$lambda$GwyEP5NX_t6LT82b46a7omVsMgk`(captured as SnapshotStateList<*>?)
            2 -> `RxActivitySectionKt$RxActivitySection$6`.`$r8$lambda$d1k9mrfRp6W_Zd9VFRjsBqJXqV8`(captured as RxOrder?)
            3 -> `RxActivitySectionKt$RxActivitySection$7`.`$r8$lambda$WAeMc5FsvR7gA1KTv_mtYo4rX10`(captured as LabOrder?)
            else -> `RxPhotoOrderKt$PhotoOrderCard$1`.`$r8$lambda$_l9QmJjtgx9KE4iu_BfEwkxD2yo`(captured as PhotoOrder?)
        }
    }
}
