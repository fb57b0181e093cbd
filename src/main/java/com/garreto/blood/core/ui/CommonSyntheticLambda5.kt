/*
 * Replays one of three recorded composable calls, each taking one object and one Long, with
 * classId choosing the call when invoked with a Composer and an Int. The first constructor fixes
 * classId to 0 for a nullable Dp. The second accepts any object and classId, and invoke casts
 * objectArg to Dp?, HomeBooking or String depending on the branch.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.Dp
import com.garreto.blood.doctor.HomeBooking
import com.garreto.blood.doctor.homeBookPatientLambda
import com.garreto.blood.labstock.labStockPaneLambda

/** Restart lambda shared by several composables; [classId] selects which one it calls. */
class CommonSyntheticLambda5 : Function2<Any?, Any?, Any?> {
    val longArg: Long
    val objectArg: Any?
    val changed: Int
    val defaults: Int
    val classId: Int

    constructor(longArg: Long, dp: Dp?, changed: Int, defaults: Int) {
        this.classId = 0
        this.longArg = longArg
        this.objectArg = dp
        this.changed = changed
        this.defaults = defaults
    }

    /**
     * Any classId other than 0 or 1 makes invoke cast objectArg to String for labStockPaneLambda,
     * so another object type fails there.
     */
    constructor(objectArg: Any?, longArg: Long, changed: Int, defaults: Int, classId: Int) {
        this.classId = classId
        this.objectArg = objectArg
        this.longArg = longArg
        this.changed = changed
        this.defaults = defaults
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (this.classId) {
            0 -> return commonLambdaB(this.longArg, this.objectArg as Dp?, this.changed, this.defaults, p1 as Composer, p2 as Int)
            1 -> return homeBookPatientLambda(this.objectArg as HomeBooking, this.longArg, this.changed, this.defaults, p1 as Composer, p2 as Int)
            else -> return labStockPaneLambda(this.objectArg as String, this.longArg, this.changed, this.defaults, p1 as Composer, p2 as Int)
        }
    }
}
