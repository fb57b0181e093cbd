package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState

class HomeDoneScreenLambda0(
    val state: MutableState<*>,
    val index: Int,
    val key: String,
    val classId: Int
) : Function1<String, Any?> {
    // classId selects which of the two shared text callbacks runs
    override fun invoke(s: String): Any? {
        // 0 runs editEntry; every other value, negatives included, runs editEntryAlt.
        return when (classId) {
            0 -> HomeDoneScreen11.editEntry(state, index, key, s)
            else -> HomeDoneScreen11.editEntryAlt(state, index, key, s)
        }
    }
}
