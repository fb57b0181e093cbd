/*
 * Captures text, a Long, two loosely typed values, changed and defaults, so one of four text
 * composables can be called again from invoke with a Composer and flags. The public constructors
 * differ by parameter order and place their values into the private detail and extra slots.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.font.FontWeight
import com.garreto.blood.doctor.packages.nextSessionRestart
import com.garreto.blood.doctor.packages.packageTextRestart
import androidx.compose.ui.Modifier

// classId selects which composable this restart lambda re-invokes.
class WorkHomeSyntheticLambda2 private constructor(
    val text: String,
    val longValue: Long,
    val detail: Any?,
    val extra: Any?,
    val changed: Int,
    val defaults: Int,
    val classId: Int
) : (Any?, Any?) -> Any? {

    /**
     * Fixes classId 3, storing content in detail and onChange in extra for the else branch.
     */
    constructor(
        longValue: Long,
        content: Function2<*, *, *>,
        onChange: Function1<*, *>,
        text: String,
        changed: Int,
        defaults: Int
    ) : this(text, longValue, content, onChange, changed, defaults, 3)

    /**
     * Fixes classId 0, storing secondText in detail and modifier in extra.
     */
    constructor(
        text: String,
        longValue: Long,
        secondText: String,
        modifier: Modifier,
        changed: Int,
        defaults: Int
    ) : this(text, longValue, secondText, modifier, changed, defaults, 0)

    /**
     * Leaves classId to the caller. With 2, extra must be a Modifier and detail a FontWeight?.
     * With 1, extra must be a List? and detail a String?. Any value other than 0, 1 or 2 reaches
     * the else branch.
     */
    constructor(
        text: String,
        extra: Any?,
        longValue: Long,
        detail: Comparable<*>?,
        changed: Int,
        defaults: Int,
        classId: Int
    ) : this(text, longValue, detail, extra, changed, defaults, classId)

    override fun invoke(composer: Any?, flags: Any?): Any? {
        return when (classId)
        {
            2-> packageTextRestart(text, extra as Modifier, longValue, detail as FontWeight?, changed, defaults, composer as Composer, flags as Int)
            1-> nextSessionRestart(text, extra as List<*>?, longValue, detail as String?, changed, defaults, composer as Composer, flags as Int)
            // The cast to non-null String holds because the classId 0 constructor accepts only a
            // non-null secondText.
            0-> twoLineTextRestart(text, longValue, detail as String, extra as Modifier, changed, defaults, composer as Composer, flags as Int)
            else-> staffDeskPinRestart(longValue, detail as Function2<*, *, *>, extra as Function1<*, *>, text, changed, defaults, composer as Composer, flags as Int)
        }
    }
}
