/*
 * Replays one of five recorded composable calls, chosen by classId, when invoked with a Composer
 * and an Int. The constructors only store captured values into the same seven fields, each in a
 * different parameter order. invoke reads the fields back with casts to the types its branch
 * needs, so each field must hold that type or the cast throws ClassCastException.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.garreto.blood.community.healthDiscussionLambda
import com.garreto.blood.doctor.homeBookUiLambda
import com.garreto.blood.doctor.safetyCheckinLambda
import com.garreto.blood.doctor.HomeBooking
import com.garreto.blood.doctor.SafetyMine
import com.garreto.blood.health.weightScreensLambda

/** Restart lambda shared by several composables; [classId] selects which one it calls. */
@Suppress("UNCHECKED_CAST")
class CommonSyntheticLambda3 : Function2<Any?, Any?, Any?> {
    /**
     * Passed first to branches 0 and 1, fourth to branches 2 and 3, and third to the default
     * branch.
     */
    val intArg: Int
    val firstArg: Any?
    val secondArg: Any?
    val thirdArg: Any?
    val changed: Int
    val defaults: Int
    /**
     * Any value other than 0 to 3 falls through to the default branch, which calls
     * weightScreensLambda.
     */
    val classId: Int

    constructor(intArg: Int, firstArg: Any?, secondArg: Any?, thirdArg: Any?, changed: Int, defaults: Int, classId: Int) {
        this.classId = classId
        this.intArg = intArg
        this.firstArg = firstArg
        this.secondArg = secondArg
        this.thirdArg = thirdArg
        this.changed = changed
        this.defaults = defaults
    }

    /**
     * Fixes classId to 4 and stores modifier in thirdArg and values in firstArg, the slots the
     * default branch passes back as weightScreensLambda's first two arguments.
     */
    constructor(modifier: Modifier, values: PaddingValues, intArg: Int, content: (PaddingValues, Composer, Int) -> Unit, changed: Int, defaults: Int) {
        this.classId = 4
        this.thirdArg = modifier
        this.firstArg = values
        this.intArg = intArg
        this.secondArg = content
        this.changed = changed
        this.defaults = defaults
    }

    /**
     * Takes intArg after the three objects, matching the argument order of branches 2 and 3.
     */
    constructor(firstArg: Any?, secondArg: Any?, thirdArg: Any?, intArg: Int, changed: Int, defaults: Int, classId: Int) {
        this.classId = classId
        this.firstArg = firstArg
        this.secondArg = secondArg
        this.thirdArg = thirdArg
        this.intArg = intArg
        this.changed = changed
        this.defaults = defaults
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (this.classId) {
            0 -> return commonLambdaA(this.intArg, this.firstArg as String, this.secondArg as String, this.thirdArg as Modifier, this.changed, this.defaults, p1 as Composer, p2 as Int)
            1 -> return healthDiscussionLambda(this.intArg, this.firstArg as (String) -> Unit, this.secondArg as () -> Unit, this.thirdArg as (Composer, Int) -> Unit, this.changed, this.defaults, p1 as Composer, p2 as Int)
            2 -> return homeBookUiLambda(this.firstArg as String, this.secondArg as String, this.thirdArg as String, this.intArg, this.changed, this.defaults, p1 as Composer, p2 as Int)
            3 -> return safetyCheckinLambda(this.firstArg as HomeBooking, this.secondArg as () -> Unit, this.thirdArg as SafetyMine, this.intArg, this.changed, this.defaults, p1 as Composer, p2 as Int)
            else -> return weightScreensLambda(this.thirdArg as Modifier, this.firstArg as PaddingValues, this.intArg, this.secondArg as (PaddingValues, Composer, Int) -> Unit, this.changed, this.defaults, p1 as Composer, p2 as Int)
        }
    }
}
