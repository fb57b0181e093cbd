package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

object HomeBookNav {
    // NeverEqualPolicy makes every write notify readers, even when the same value is set
    // again. open starts as null and list as false.
    val open: MutableState<String?> = mutableStateOf(null, neverEqualPolicy())
    val list: MutableState<Boolean> = mutableStateOf(false, neverEqualPolicy())
}
