package com.garreto.blood.work

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

/** Refresh signal; never-equal, so every write notifies its readers. */
object BizHeadAction {
    /**
     * Starts null and is shared app-wide, so every reader watches this one signal, even when it is
     * written with an unchanged value.
     */
    val refresh: MutableState<(() -> Unit)?> = mutableStateOf(null, neverEqualPolicy())
}
