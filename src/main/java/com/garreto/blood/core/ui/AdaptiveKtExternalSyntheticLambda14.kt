/*
 * Captures a flag, an action, content and changed, and replays them as a two-argument function
 * that takes a Composer and an int. invoke() calls AdaptiveKt.lambdaToggleContent for classId 0
 * and HealthDiscussionKt.lambdaToggleContent for any other value, with the same argument order.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composer
import com.garreto.blood.community.HealthDiscussionKt

class AdaptiveKtExternalSyntheticLambda14(
    val flag: Boolean,
    val action: Function0<*>?,
    val content: Function2<*, *, *>?,
    val changed: Int,
    // Chooses which target invoke() calls.
    val classId: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer?
        val intValue = changedArg as Int
        // The stored changed goes before the composer and the invoke-time int after it; these are
        // two separate values.
        when (classId) {
            0 -> return AdaptiveKt.lambdaToggleContent(
                flag,
                action as Function0<Unit>?,
                content as Function2<Any?, Any?, Unit>?,
                changed,
                composer,
                intValue
            )
            else -> return HealthDiscussionKt.lambdaToggleContent(
                flag,
                action as Function0<Unit>?,
                content as Function2<Any?, Any?, Unit>?,
                changed,
                composer,
                intValue
            )
        }
    }
}
