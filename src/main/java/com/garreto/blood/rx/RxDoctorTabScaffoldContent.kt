/*
 * Fills the padded scaffold area with a patient pane whose selection clears the shared picking
 * flag and stores the chosen target in writingFor, both states owned by the caller.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.garreto.blood.doctor.Practice

// Scaffold body of the doctor's Rx tab: picking a patient ends the picker and
// starts writing for the chosen target.
internal class RxDoctorTabScaffoldContent(
    private val writingFor: MutableState<RxTarget?>,
    private val mode: Practice.RxMode,
    private val picking: MutableState<Boolean>,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override operator fun invoke(padding: PaddingValues) {
        // Applying the scaffold padding keeps the pane clear of the bars, anchored top-left.
        Box(
            Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.TopStart,
        ) {
            // Remembered per writingFor state object, so the pane keeps the same callback across
            // recompositions.
            val onSend = remember(writingFor) {
                { t: RxTarget ->
                    picking.value = false
                    writingFor.value = t
                }
            }

            // Only DIET mode offers a new-patient label; every other mode passes null.
            val newPatient = if (mode == Practice.RxMode.DIET) DietText.newPatient() else null

            RxPatientsPane(null, onSend, newPatientLabel = newPatient)
        }
    }
}
