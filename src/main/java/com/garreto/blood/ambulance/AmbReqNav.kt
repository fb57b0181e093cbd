package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

// Process-wide navigation signals.
object AmbReqNav {
    // Under the never-equal policy, every write notifies readers, even when it repeats the
    // current value. A repeated signal therefore still fires.
    // All three signals start as null.
    val active: MutableState<String?> = mutableStateOf(null, neverEqualPolicy())
    val askAfterCall: MutableState<String?> = mutableStateOf(null, neverEqualPolicy())
    val open: MutableState<String?> = mutableStateOf(null, neverEqualPolicy())
}
