package com.garreto.blood.core.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Hospital

/**
 * The "Approve" button's label; shows an ellipsis while this request is busy.
 */
@Composable
fun AdminHospitalRequestsApproveLabel(busyId: String, hospital: Hospital) {
  // Only the row whose id matches busyId shows the ellipsis; the ellipsis is not translated.
  Text(if (busyId == hospital.id) "…" else tr("Approve", "অনুমোদন"))
}
