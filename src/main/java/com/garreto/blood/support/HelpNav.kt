package com.garreto.blood.support

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

object HelpNav {
    /**
     * Starts null. Never-equal, so writing the same value again still notifies readers.
     */
    val open = mutableStateOf<String?>(null, neverEqualPolicy())
}
