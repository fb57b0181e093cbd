/*
 * Renders a localized Cancel button that resets the shared existing-hospital state to null,
 * discarding any hospital a request reported as existing.
 */
package com.garreto.blood.core.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Hospital

@Composable
fun AddHospitalDialogDismissButton(existing: MutableState<Hospital?>) {
  TextButton(onClick = { existing.value = null }) {
    Text(tr("Cancel", "বাতিল"))
  }
}
