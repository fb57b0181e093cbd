/*
 * Forwards each new string, with the held MutableState, to one of seven top-level functions picked
 * by the classId fixed at construction.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.MutableState

// Shared text-change handler; classId selects which picker field receives the value.
private class AreaPickerSearchPickDialogLambda(
    private val classId: Int,
    private val state: MutableState<String>,
) : ((String) -> Unit) {

    override fun invoke(value: String) {
        // Ids 0 to 5 map one-to-one; any other id, negatives included, takes the else branch.
        when (classId) {
            0 -> searchPickDialog1Query(state, value)
            1 -> addHospitalDialog3Lambda1(state, value)
            2 -> addHospitalDialog3Lambda2(state, value)
            3 -> addHospitalDialog3Lambda3(state, value)
            4 -> addHospitalDialog3Lambda4(state, value)
            5 -> hospitalPickerDialog2Lambda(state, value)
            else -> locationPicker2Lambda(state, value)
        }
    }
}
