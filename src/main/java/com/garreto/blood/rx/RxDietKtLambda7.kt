/*
 * No-argument function object that applies one of thirty state changers to a single captured
 * MutableState, with classId choosing which one. Judging by their names, most ids come in
 * show/hide pairs for the same element (6 and 7, 8 and 9, and so on), with a few toggles among
 * them. This lets one class serve many distinct callbacks that each hold one state.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

class RxDietKtLambda7(
    @JvmField val classId: Int,
    @JvmField val state: MutableState<*>,
) : () -> Any? {

    override fun invoke(): Any? {
        // Ids 0 to 28 are listed explicitly. Any other value, including negatives, runs
        // toggleRxEditorAdvanced.
        return when (classId) {
            0 -> dietStateEffectAction(state)
            1 -> showDispenseDialog(state)
            2 -> hideDispenseDialog(state)
            3 -> showCancelDialog(state)
            4 -> hideCancelDialog(state)
            5 -> togglePharmacyMenu(state)
            6 -> showStartPicker(state)
            7 -> hideStartPicker(state)
            8 -> showEndPicker(state)
            9 -> hideEndPicker(state)
            10 -> showTypeMenu(state)
            11 -> hideTypeMenu(state)
            12 -> showDurationMenu(state)
            13 -> hideDurationMenu(state)
            14 -> showIntensityMenu(state)
            15 -> hideIntensityMenu(state)
            16 -> showFrequencyMenu(state)
            17 -> hideFrequencyMenu(state)
            18 -> showNoteDialog(state)
            19 -> hideNoteDialog(state)
            20 -> toggleActivityExpanded(state)
            21 -> toggleAvailability(state)
            22 -> showRxDetailMenu(state)
            23 -> hideRxDetailMenu(state)
            24 -> toggleRxDetailExpanded(state)
            25 -> showDoctorTabFilter(state)
            26 -> hideDoctorTabFilter(state)
            27 -> showDoctorTabSearch(state)
            28 -> hideDoctorTabSearch(state)
            else -> toggleRxEditorAdvanced(state)
        }
    }
}
