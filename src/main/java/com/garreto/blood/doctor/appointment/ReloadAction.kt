/*
 * Callable that increments a shared reload counter.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.MutableIntState

/** Increments the reload counter. */
internal class ReloadAction(private val reload: MutableIntState) : () -> Unit {
    /**
     * Each call adds one, so 0 becomes 1.
     */
    override fun invoke() { reload.intValue += 1 }
}
