/*
 * A process-wide flag, starting false; every write notifies readers, even a repeated true.
 */
package com.garreto.blood.calls

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

object CallNav {
    val history: MutableState<Boolean> = mutableStateOf(false, neverEqualPolicy())
}
