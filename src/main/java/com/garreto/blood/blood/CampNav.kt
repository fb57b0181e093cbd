/*
 * A process-wide nullable signal that fires even when a value repeats.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

// Process-wide navigation signal.
object CampNav {
    val open = mutableStateOf<String?>(null, neverEqualPolicy())
}
