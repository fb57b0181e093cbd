/*
 * Replays a section card or a queue card call when invoked with a Composer and an int. The extra
 * slot holds an item content function for classId 0 and a BorderStroke for classId 1. invoke()
 * casts it back to the matching type.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.garreto.blood.doctor.appointment.QueueViewKt

class AdaptiveKtExternalSyntheticLambda25 : Function2<Any?, Any?, Any?> {
    // Chooses which target invoke() calls.
    val classId: Int
    val modifier: Modifier?
    val size: Float
    val extra: Any?
    val content: Function2<*, *, *>?
    val changed: Int
    val defaults: Int

    /**
     * Queue card form, classId 1: the stroke is kept in extra.
     */
    constructor(modifier: Modifier?, size: Float, stroke: BorderStroke?, content: Function2<*, *, *>?, changed: Int, defaults: Int) {
        classId = 1
        this.modifier = modifier
        this.size = size
        extra = stroke
        this.content = content
        this.changed = changed
        this.defaults = defaults
    }

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer?
        val intValue = changedArg as Int
        when (classId) {
            // Parameter order differs per target. The section card takes content first and extra
            // after size, while the queue card takes modifier first and content after the stroke.
            0 -> return AdaptiveKt.lambdaSectionCard(content as Function2<Any?, Any?, Unit>?, modifier, size, extra as Function3<Any?, Any?, Any?, Unit>?, changed, defaults, composer, intValue)
            else -> return QueueViewKt.lambdaQueueCard(modifier, size, extra as BorderStroke?, content as Function2<Any?, Any?, Unit>?, changed, defaults, composer, intValue)
        }
    }

    /**
     * Section card form, classId 0: itemContent is kept in extra.
     */
    constructor(content: Function2<*, *, *>?, modifier: Modifier?, size: Float, itemContent: Function3<*, *, *, *>?, changed: Int, defaults: Int) {
        classId = 0
        this.content = content
        this.modifier = modifier
        this.size = size
        extra = itemContent
        this.changed = changed
        this.defaults = defaults
    }
}
