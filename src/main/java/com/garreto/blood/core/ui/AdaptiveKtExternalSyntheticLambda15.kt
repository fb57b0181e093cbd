/*
 * Stores the arguments for one of two composable calls in generic slots and replays them when
 * invoked with a Composer and an int. Each constructor fixes classId and decides what first,
 * second and third hold. invoke() then casts those slots back to the types its target expects.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class AdaptiveKtExternalSyntheticLambda15 : Function2<Any?, Any?, Any?> {
    // Chooses which target invoke() calls.
    val classId: Int
    val number: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val firstFlag: Boolean
    val secondFlag: Boolean
    val changed: Int
    val defaults: Int

    /**
     * Pill tabs form, classId 1: first holds the list, second the one-argument action, third the
     * Modifier.
     */
    constructor(number: Int, list: List<*>?, action: Function1<*, *>?, modifier: Modifier?, firstFlag: Boolean, secondFlag: Boolean, changed: Int, defaults: Int) {
        classId = 1
        this.number = number
        first = list
        second = action
        third = modifier
        this.firstFlag = firstFlag
        this.secondFlag = secondFlag
        this.changed = changed
        this.defaults = defaults
    }

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer?
        val intValue = changedArg as Int
        when (classId) {
            0 -> return AdaptiveKt.lambdaLabeledItem(first as String?, number, firstFlag, second as String?, secondFlag, third as Function0<Unit>?, changed, defaults, composer, intValue)
            else -> return PillTabsKt.lambdaPillTabs(number, first as List<*>?, second as Function1<Any?, Unit>?, third as Modifier?, firstFlag, secondFlag, changed, defaults, composer, intValue)
        }
    }

    /**
     * Labeled item form, classId 0: first holds the label, second the subtitle, third the
     * no-argument action. The casts in invoke() depend on this slot layout.
     */
    constructor(label: String?, number: Int, firstFlag: Boolean, subtitle: String?, secondFlag: Boolean, action: Function0<*>?, changed: Int, defaults: Int) {
        classId = 0
        first = label
        this.number = number
        this.firstFlag = firstFlag
        second = subtitle
        this.secondFlag = secondFlag
        third = action
        this.changed = changed
        this.defaults = defaults
    }
}
