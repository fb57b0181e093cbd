/*
 * Compose content lambda class shared by two bodies, each given number, text, time, modifier,
 * changed, defaults, the composer and its int. No constructor takes classId; it follows from
 * argument order.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import com.garreto.blood.work.ChangeNoteKt

import kotlin.jvm.functions.Function2

// Shared lambda class; classId selects which body runs.
class CommonLambda22 : Function2<Composer, Int, Unit> {
    val classId: Int
    val number: Int
    val text: String
    val modifier: Modifier
    val time: Long
    val changed: Int
    val defaults: Int

    /**
     * Time before modifier sets classId 1, the ChangeNoteKt body, so swapping those two arguments
     * at a call site switches to the CommonKt body instead.
     */
    constructor(number: Int, text: String, time: Long, modifier: Modifier, changed: Int, defaults: Int) {
        this.classId = 1
        this.number = number
        this.text = text
        this.time = time
        this.modifier = modifier
        this.changed = changed
        this.defaults = defaults
    }

    override fun invoke(p1: Composer, p2: Int){
        when(classId){
            0 -> CommonKt.`$r8$lambda$k7iRNhm0u9CkMayuLZw4X7QYxfY`(number, text, time, modifier, changed, defaults, p1, p2)
            else -> ChangeNoteKt.`$r8$lambda$ODyME8TsWfe6p68D9i3Rzy0Ew4Y`(number, text, time, modifier, changed, defaults, p1, p2)
        }
    }

    /**
     * Modifier before time sets classId 0, the CommonKt body.
     */
    constructor(number: Int, text: String, modifier: Modifier, time: Long, changed: Int, defaults: Int) {
        this.classId = 0
        this.number = number
        this.text = text
        this.modifier = modifier
        this.time = time
        this.changed = changed
        this.defaults = defaults
    }
}
