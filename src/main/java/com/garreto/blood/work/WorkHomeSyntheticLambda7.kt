/*
 * Stores the arguments of one of three composables with changed, so invoke can call it again with
 * a Composer and flags. The action slot always holds a one-argument function. subject, detail and
 * extra hold the other values in a layout that each public constructor fixes.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composer
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.shop.stock.stockSelectionRestart
import com.garreto.blood.work.settings.newsPartRestart

// Each public constructor fixes the classId that selects the call made in invoke.
class WorkHomeSyntheticLambda7 private constructor(
    val subject: Any?,
    val action: Function1<*, *>,
    val detail: Any?,
    val extra: Any?,
    val changed: Int,
    val classId: Int
) : (Any?, Any?) -> Any? {

    /**
     * classId 0: otherAction goes to detail and lastAction to extra, and invoke passes action
     * before both.
     */
    constructor(
        me: CommunityMe,
        action: Function1<*, *>,
        otherAction: Function1<*, *>,
        lastAction: Function1<*, *>,
        changed: Int
    ) : this(me, action, otherAction, lastAction, changed, 0)

    /**
     * classId 1: callback is stored in detail and otherCallback in extra. Branch 1 passes them
     * around action in the order callback, action, otherCallback.
     */
    constructor(set: Set<*>, callback: () -> Unit, action: Function1<*, *>, otherCallback: () -> Unit, changed: Int) : this(
        set,
        action,
        callback,
        otherCallback,
        changed,
        1
    )

    /**
     * classId 2: action comes last in both this constructor and the newsPartRestart call.
     */
    constructor(text: String, secondText: String, list: List<*>, action: Function1<*, *>, changed: Int) : this(
        text,
        action,
        secondText,
        list,
        changed,
        2
    )

    override fun invoke(composer: Any?, flags: Any?): Any? {
        return when (classId)
        {
            0-> communityMeRestart(subject as CommunityMe, action, detail as Function1<*, *>, extra as Function1<*, *>, changed, composer as Composer, flags as Int)
            1-> stockSelectionRestart(subject as Set<*>, detail as () -> Unit, action, extra as () -> Unit, changed, composer as Composer, flags as Int)
            else-> newsPartRestart(subject as String, detail as String, extra as List<*>, action, changed, composer as Composer, flags as Int)
        }
    }

}
