package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState

internal class HomeFeeValueChangeLambda(
    private val `$rows$delegate`: MutableState<List<Triple<HomeFeeRow, Boolean, String>>>,
    private val `$idx`: Int,
    private val `$r`: HomeFeeRow,
    private val `$on`: Boolean,
) : Function1<String, Unit> {
    override fun invoke(v: String) {
        // A new list is built so the state gets a new value and recomposes. $idx must be inside
        // the list.
        `$rows$delegate`.value =
            `$rows$delegate`.value.toMutableList().also { it[`$idx`] = Triple(`$r`, `$on`, v) }
    }
}
