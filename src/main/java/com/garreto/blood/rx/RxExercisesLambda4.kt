package com.garreto.blood.rx

import androidx.compose.runtime.snapshots.SnapshotStateList

/** Holds a captured list and forwards to one of several lambda bodies chosen by [classId]. */
class RxExercisesLambda4(val list: SnapshotStateList<*>?, val classId: Int) : (Any?) -> Any? {
    /**
     * Every branch gets the same list and the argument cast to String. Any classId other than 0 or
     * 1 goes to the editor dialog body.
     */
    override fun invoke(o: Any?): Any? {
        return when (classId) {
            0 -> RxExercisesKt.`$r8$lambda$Od6Ir2WknFXP0w0z2Tr2qAE_GdI`(list, o as String?)
            1 -> `RxActivitySectionKt$LabPickDialog$3$3$1$1$1`.`$r8$lambda$j9_5aBGkfLjfvhLY8hfTT8iSx1A`(list, o as String?)
            else -> `RxEditorKt$RxEditorDialog$4$3`.`$r8$lambda$c30Un38O6fotZ8WedflVN9ML07o`(list, o as String?)
        }
    }
}
