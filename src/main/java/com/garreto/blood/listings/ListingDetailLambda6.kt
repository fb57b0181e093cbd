/*
 * Packs three captured values and a selector into a zero-argument function. Its invoke casts the
 * values back and calls a clipboard copy, a filter-choice handler or a public-ratings change,
 * depending on classId.
 */
package com.garreto.blood.listings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager

/**
 * Zero-argument callbacks holding three captured values; [classId] selects the target.
 */

internal class ListingDetailLambda6 : Function0<Any?> {
    private val classId: Int
    private val third: Any?
    private val first: Any?
    private val second: Any?

    constructor(state: MutableState<*>, state1: MutableIntState, state2: MutableIntState) {
        // Value 2 reaches the else branch, which reads third as the MutableState and first and
        // second as the two int states, matching these assignments.
        classId = 2
        third = state
        first = state1
        second = state2
    }

    /**
     * Callers must match classId to value types: 0 needs a ClipboardManager, a String and a
     * MutableState<String> as third; 1 needs a (String) -> Unit, a String and a String as third.
     */
    constructor(first: Any?, second: String?, third: Any?, classId: Int) {
        this.classId = classId
        this.first = first
        this.second = second
        this.third = third
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (classId) {
            0 -> {
                val clipboard = third as MutableState<String>
                listingDetailCopy(
                    first as ClipboardManager, second as String, clipboard
                )
            }
            1 -> {
                val choice = third as String
                filterChoiceSelected(
                    first as (String) -> Unit, second as String, choice
                )
            }
            else -> {
                val state = second as MutableIntState
                publicRatingsChange(
                    third as MutableState<*>, first as MutableIntState, state
                )
            }
        }
    }
}
