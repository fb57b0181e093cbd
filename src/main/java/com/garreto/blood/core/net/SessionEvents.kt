/*
 * Two Compose states that signal session changes; neverEqualPolicy makes every assignment notify
 * observers, even one that repeats the current value.
 */
package com.garreto.blood.core.net

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

// Holds the session's disabled and restored states.
object SessionEvents {
    val disabled: MutableState<String?> = mutableStateOf(null, neverEqualPolicy())

    val restored: MutableState<Boolean> = mutableStateOf(false, neverEqualPolicy())
}
