package com.garreto.blood.shop.print

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableIntState

// classId 0 acts on a result launcher, any other value on an int state
class PrinterDialogAction(private val target: Any, private val classId: Int) : () -> Unit {
    /**
     * target must match classId. If it doesn't, the cast throws ClassCastException when this is
     * invoked.
     */
    override fun invoke() {
        when (classId) {
            0 -> PrinterSetupDialogCallbacks.onLauncherAction(target as ManagedActivityResultLauncher<*, *>)
            else -> PrinterSetupDialogCallbacks.onCounterAction(target as MutableIntState)
        }
    }
}
