package com.garreto.blood.doctor.packages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

object PkgNav {

    /**
     * This is a change counter. Readers should react to it changing, not to its value.
     */
    val changed = mutableIntStateOf(0)

    /**
     * Starts as null. Under NeverEqualPolicy, setting the same tab again still notifies readers.
     */
    val apptTab: MutableState<String?> = mutableStateOf(null, neverEqualPolicy())

    val PUSH_TYPES: Set<String> = setOf("pro_package", "appt_proposal")

    /**
     * Each call adds one, so every bump counts as a new change. The int wraps negative after
     * Integer.MAX_VALUE.
     */
    fun bump() { changed.intValue = changed.intValue + 1 }
}
