package com.garreto.blood.work

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue

/** State of a one-tap switch: its value, busy and hidden flags, and an error message. */
class SwitchState<T>(initial: T) {
    // All four are never-equal, so setting an unchanged value still notifies readers.
    var value by mutableStateOf(initial, neverEqualPolicy())
    var busy by mutableStateOf(false, neverEqualPolicy())
    var hidden by mutableStateOf(false, neverEqualPolicy())
    // error starts null and accepts null.
    var error by mutableStateOf<String?>(null, neverEqualPolicy())
}
