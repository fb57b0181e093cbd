/*
 * Captures a StateWhy, a tap handler, an enabled flag, a title, a subtitle and two Ints, and
 * forwards them with a Composer and an Int to one of three composable functions in BizStateKt. All
 * three targets take the same nine arguments in the same order, and classId picks the target.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composer

class BizStateLambda16 : Function2<Any?, Any?, Any?> {
    val enabled: Boolean

    val first: Int

    /**
     * Cast to Function1<StateWhy?, Unit?> at call time. Only the Function1 type is checked, not
     * its parameter types, so a handler expecting another type fails only when it is invoked.
     */
    val onTap: Function1<*, *>

    val second: Int

    val subtitle: String

    val title: String

    val why: StateWhy

    val classId: Int


    constructor(
        why: StateWhy,
        onTap: Function1<*, *>,
        enabled: Boolean,
        title: String,
        subtitle: String,
        first: Int,
        second: Int,
        kind: Int
    ) {
        classId = kind
        this.why = why
        this.onTap = onTap
        this.enabled = enabled
        this.title = title
        this.subtitle = subtitle
        this.first = first
        this.second = second
    }


    /**
     * classId 0 and 1 each pick their own target, and every other value, such as 2 or 7, picks the
     * last. In all branches p1 must be a Composer and p2 a non-null Int.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (classId) {
            0 -> {
                val composer: Composer = p1 as Composer
                val intValue: Int = p2 as Int
                return BizStateKt.`$r8$lambda$VysF7Gb4rBmQxTnz_NgV8iyNoLU`(
                    why,
                    onTap as Function1<StateWhy?, Unit?>,
                    enabled,
                    title,
                    subtitle,
                    first,
                    second,
                    composer,
                    intValue
                )
            }

            1 -> {
                val composer2: Composer = p1 as Composer
                val intValue2: Int = p2 as Int
                return BizStateKt.`$r8$lambda$HBLUgNQ1NjCbkVFdE31lvvD5vdA`(
                    why,
                    onTap as Function1<StateWhy?, Unit?>,
                    enabled,
                    title,
                    subtitle,
                    first,
                    second,
                    composer2,
                    intValue2
                )
            }

            else -> {
                val composer3: Composer = p1 as Composer
                val intValue3: Int = p2 as Int
                return BizStateKt.`$r8$lambda$h6Y1EpHhwcrDs_x3H8OVnBcrYsE`(
                    why,
                    onTap as Function1<StateWhy?, Unit?>,
                    enabled,
                    title,
                    subtitle,
                    first,
                    second,
                    composer3,
                    intValue3
                )
            }
        }
    }
}
