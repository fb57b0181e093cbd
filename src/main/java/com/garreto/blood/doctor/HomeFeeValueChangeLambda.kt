package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState

internal class HomeFeeValueChangeLambda(
    private val rows: MutableState<List<Triple<HomeFeeRow, Boolean, String>>>,
    private val idx: Int,
    private val row: HomeFeeRow,
    private val on: Boolean,
) : Function1<String, Unit> {
    override fun invoke(v: String) {
        // A new list is built so the state gets a new value and recomposes. idx must be inside
        // the list.
        rows.value =
            rows.value.toMutableList().also { it[idx] = Triple(row, on, v) }
    }
}
