/*
 * Turns a MutableState<String> into a (String) -> Unit callback, so each text change a field
 * reports is written into that state and read by whatever observes it.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableState

// Shared text-change callback; classId selects the call site it stands for.
class LabPricesEditorKtExternalSyntheticLambda2(
    val classId: Int,
    val state: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(it: String) {
        // Every branch, else included, stores the new text unchanged, so classId 3 and classId 99
        // behave the same; only state decides where the text lands.
        when (classId) {
            0 -> {
                state.value = it
            }
            1 -> {
                state.value = it
            }
            2 -> {
                state.value = it
            }
            3 -> {
                state.value = it
            }
            4 -> {
                state.value = it
            }
            5 -> {
                state.value = it
            }
            6 -> {
                state.value = it
            }
            7 -> {
                state.value = it
            }
            8 -> {
                state.value = it
            }
            9 -> {
                state.value = it
            }
            10 -> {
                state.value = it
            }
            11 -> {
                state.value = it
            }
            12 -> {
                state.value = it
            }
            else -> {
                state.value = it
            }
        }
    }
}
