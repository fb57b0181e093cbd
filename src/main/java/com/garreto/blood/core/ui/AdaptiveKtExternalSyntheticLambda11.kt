/*
 * Holds the arguments of a list pane call and replays them when invoked with a Composer and an
 * int. invoke() casts its two arguments, then passes items, the three one-argument actions,
 * content, text, itemContent, changed, defaults, the composer and the int, in that order. The call
 * goes to AdaptiveKt.lambdaListPane for classId 0 and to AdaptiveKt.lambdaListLayout for any other
 * value.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composer

class AdaptiveKtExternalSyntheticLambda11(
    val items: List<*>?,
    val firstAction: Function1<*, *>?,
    val secondAction: Function1<*, *>?,
    val thirdAction: Function1<*, *>?,
    val content: Function2<*, *, *>?,
    val text: String?,
    val itemContent: Function3<*, *, *, *>?,
    val changed: Int,
    val defaults: Int,
    // Chooses which target invoke() calls.
    val classId: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer?
        val intValue = changedArg as Int
        // Both branches pass an identical argument list, so an unexpected classId calls the layout
        // function instead of failing. changedArg must be a non-null Int, or the cast above
        // throws.
        when (classId) {
            0 -> return AdaptiveKt.lambdaListPane(
                items,
                firstAction as Function1<Any?, Unit>?,
                secondAction as Function1<Any?, Unit>?,
                thirdAction as Function1<Any?, Unit>?,
                content as Function2<Any?, Any?, Unit>?,
                text,
                itemContent as Function3<Any?, Any?, Any?, Unit>?,
                changed,
                defaults,
                composer,
                intValue
            )
            else -> return AdaptiveKt.lambdaListLayout(
                items,
                firstAction as Function1<Any?, Unit>?,
                secondAction as Function1<Any?, Unit>?,
                thirdAction as Function1<Any?, Unit>?,
                content as Function2<Any?, Any?, Unit>?,
                text,
                itemContent as Function3<Any?, Any?, Any?, Unit>?,
                changed,
                defaults,
                composer,
                intValue
            )
        }
    }
}
