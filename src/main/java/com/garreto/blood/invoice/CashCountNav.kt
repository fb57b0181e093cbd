package com.garreto.blood.invoice

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import com.garreto.blood.work.WorkNav

/** Invoice tab asks Work to open in the shift screen. */
object CashCountNav {

    /** The Work target key that shows the shift screen. */
    const val SHIFT = "shift"

    val changed: MutableIntState = mutableIntStateOf(0)

    /**
     * This only writes Work's target. The local changed counter is left as it is.
     */
    fun openShift() { WorkNav.target.value = SHIFT }
}
