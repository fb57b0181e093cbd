/*
 * Captures either a prescription-editor context or a work-frame context in one shared set of
 * slots, decided by which constructor runs. On invoke it forwards nine captured values plus the
 * argument. The first constructor sets classId 0 and routes an RxTpl to RxEditorKt, while the
 * second sets 1 and routes a String to WorkFrameKt. Because the slots are reused with different
 * types, several are held as Any? and cast back in invoke.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.doctor.Practice
import com.garreto.blood.work.WorkFrameKt

// Shared lambda class; $r8$classId selects which target is invoked.
class `RxEditorKt$$ExternalSyntheticLambda12` : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: Boolean
    @JvmField val `f$1`: Any?
    @JvmField val `f$2`: Boolean
    @JvmField val `f$3`: Any?
    @JvmField val `f$4`: Any?
    @JvmField val `f$5`: Boolean
    @JvmField val `f$6`: Any?
    @JvmField val `f$7`: MutableState<*>?
    @JvmField val `f$8`: MutableState<*>?

    constructor(
        firstFlag: Boolean,
        firstList: SnapshotStateList<*>?,
        secondFlag: Boolean,
        secondList: SnapshotStateList<*>?,
        mode: Practice.RxMode?,
        thirdFlag: Boolean,
        thirdList: SnapshotStateList<*>?,
        firstState: MutableState<*>?,
        secondState: MutableState<*>?
    ) {
        this.`$r8$classId` = 0
        this.`f$0` = firstFlag
        this.`f$1` = firstList
        this.`f$2` = secondFlag
        this.`f$3` = secondList
        this.`f$4` = mode
        this.`f$5` = thirdFlag
        this.`f$6` = thirdList
        this.`f$7` = firstState
        this.`f$8` = secondState
    }

    /**
     * Fills the slots in a different order: text goes into f$1, and the third to fifth states go
     * into f$3, f$6 and f$4. So f$4 holds a MutableState here but an RxMode under classId 0.
     */
    constructor(
        text: String?,
        firstFlag: Boolean,
        secondFlag: Boolean,
        thirdFlag: Boolean,
        firstState: MutableState<*>?,
        secondState: MutableState<*>?,
        thirdState: MutableState<*>?,
        fourthState: MutableState<*>?,
        fifthState: MutableState<*>?
    ) {
        this.`$r8$classId` = 1
        this.`f$1` = text
        this.`f$0` = firstFlag
        this.`f$2` = secondFlag
        this.`f$5` = thirdFlag
        this.`f$7` = firstState
        this.`f$8` = secondState
        this.`f$3` = thirdState
        this.`f$6` = fourthState
        this.`f$4` = fifthState
    }

    override fun invoke(arg: Any?): Any? {
        return when (`$r8$classId`) {
            0 -> RxEditorKt.`$r8$lambda$uzry1YgPS7Pq1hsOqoIe4ESN1PQ`(
                `f$0`, `f$1` as SnapshotStateList<*>?, `f$2`, `f$3` as SnapshotStateList<*>?,
                `f$4` as Practice.RxMode?, `f$5`, `f$6` as SnapshotStateList<*>?, `f$7`, `f$8`, arg as RxTpl?
            )
            else -> {
                // The else branch restores the second constructor's order; for example, fifthState
                // stored in f$4 comes back as the ninth argument.
                val str = arg as String?
                WorkFrameKt.`$r8$lambda$VZuduL_ZEb9hlPxmb69HEEGCRPg`(
                    `f$1` as String?, `f$0`, `f$2`, `f$5`, `f$7`, `f$8`, `f$3` as MutableState<*>?,
                    `f$6` as MutableState<*>?, `f$4` as MutableState<*>?, str
                )
            }
        }
    }
}
