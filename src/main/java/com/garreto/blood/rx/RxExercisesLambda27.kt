package com.garreto.blood.rx

import androidx.compose.runtime.snapshots.SnapshotStateList

/** Holds captured values and forwards to one of two lambda bodies chosen by [classId]. */
class RxExercisesLambda27(
    val first: Any?,
    val index: Int,
    val classId: Int
) : () -> Any? {
    /**
     * index is passed first to branch 0 but last to the other branch. first must be a Function1
     * for branch 0 and a SnapshotStateList otherwise.
     */
    override fun invoke(): Any? {
        return when (classId) {
            0 -> RxExercisesKt.`$r8$lambda$fnTtHhBYiXgvgiDNP8Hnl32_mWQ`(this.index, this.first as Function1<*, *>?)
            else -> `RxEditorKt$RxEditorDialog$4$3$1$12$2`.`$r8$lambda$8iL56Un4yIVQvOsxdEf8jT3PvkA`(this.first as SnapshotStateList<*>?, this.index)
        }
    }
}
