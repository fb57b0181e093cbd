package com.garreto.blood.core.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Hospital

/**
 * Picks the hospital that already exists instead of sending a new request.
 */
@Composable
fun AddHospitalDialogExistingButton(onExisting: (Hospital) -> Unit, hospital: Hospital) {
  // Hands the found hospital to the caller; no request is sent.
  TextButton(onClick = { onExisting(hospital) }) {
    Text(tr("Use this", "এটি ব্যবহার করুন"))
  }
}
