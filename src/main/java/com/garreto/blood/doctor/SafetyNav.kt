package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

object SafetyNav {
    // NeverEqualPolicy lets a repeated write of the same value still reach readers. join
    // starts as null and watch as false.
    val join: MutableState<String?> = mutableStateOf(null, neverEqualPolicy())
    val watch: MutableState<Boolean> = mutableStateOf(false, neverEqualPolicy())
}
