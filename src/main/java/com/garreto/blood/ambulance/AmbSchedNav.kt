/*
 * A process-wide string signal, starting null; writing the same value again still notifies
 * readers.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

// Process-wide navigation signal.
object AmbSchedNav {
    val open: MutableState<String?> = mutableStateOf(null, neverEqualPolicy())
}
