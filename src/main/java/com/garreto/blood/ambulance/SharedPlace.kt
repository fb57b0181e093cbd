package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

// A shared place: its text and whether its sheet is open.
object SharedPlace {
    // Under the never-equal policy, writing the same text or flag again still notifies
    // readers.
    val text: MutableState<String?> = mutableStateOf(null, neverEqualPolicy())
    // The sheet starts closed and the text starts as null.
    val sheetOpen: MutableState<Boolean> = mutableStateOf(false, neverEqualPolicy())
}
