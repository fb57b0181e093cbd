/*
 * Forwards a composable invocation to one of three functions chosen by classId, passing the
 * captured text, both callbacks and captured change flags, then the composer and change mask given
 * at call time, and returns that function's result.
 */
package com.garreto.blood.calls

import androidx.compose.runtime.Composer
import com.garreto.blood.chat.`ChatComposer$lambda$33`
import com.garreto.blood.doctor.appointment.`RemainingWasteAuxClinic$lambda$7`

/** Shared composable lambda capturing a text, two callbacks and the caller's change flags; [classId] picks the body. */
class `CallSafetyKt$$ExternalSyntheticLambda1`(
    val text: String,
    val firstAction: () -> Unit,
    val secondAction: () -> Unit,
    val changedFlags: Int,
    val classId: Int,
) : (Any?, Any?) -> Any? {

    /**
     * A composerArg that is not a Composer, or a changedArg that is not an Int, fails its cast
     * before any target runs.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (classId) {
            0 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                return `SafetyFromThreadDialog$lambda$2`(text, firstAction, secondAction, changedFlags, composer, changed)
            }
            1 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                return `ChatComposer$lambda$33`(text, firstAction, secondAction, changedFlags, composer, changed)
            }
            else -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                return `RemainingWasteAuxClinic$lambda$7`(text, firstAction, secondAction, changedFlags, composer, changed)
            }
        }
    }
}
