/*
 * Wraps one captured value and casts it by label when called: to an OnlinePay for label 0, and to
 * an activity result launcher for any other label.
 */
package com.garreto.blood.doctor.appointment

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult

/** Shared no-argument callback over one captured value; [label] selects the handler. */
@Suppress("UNCHECKED_CAST")
class OnlineChamberLambda39 : Function0<Any?> {
    override fun invoke(): Any? {
        return when (label) {
            // The cast happens on every call, so a wrong target type fails only when the callback
            // fires.
            0 -> onlinePayLabel(target as OnlinePay)
            else -> chamberEditLauncherLabel(
                target as ManagedActivityResultLauncher<Intent, ActivityResult>
            )
        }
    }

    val label: Int
    val target: Any?

    constructor(target: Any?, label: Int) {
        this.label = label
        this.target = target
    }
}
