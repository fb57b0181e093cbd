/*
 * Holds a process-wide account signal keyed by the two names below; writing the same key again
 * still notifies readers.
 */
package com.garreto.blood.account

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

// Deactivate & Delete
object AccountNav {
    const val DEACTIVATE = "deactivate"
    const val DELETE = "delete"

    val open = mutableStateOf<String?>(null, neverEqualPolicy())
}
