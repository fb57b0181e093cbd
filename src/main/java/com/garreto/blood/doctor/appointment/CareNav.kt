package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

object CareNav {
    /**
     * Starts false. Writing true again while it is already true still notifies readers under
     * NeverEqualPolicy.
     */
    val openHomeCare: MutableState<Boolean> = mutableStateOf(false, neverEqualPolicy())
}
