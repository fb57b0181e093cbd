package com.garreto.blood.core.ui

import androidx.compose.runtime.Composable
import com.garreto.blood.doctor.Areas
import com.garreto.blood.doctor.Hospital
import com.garreto.blood.doctor.Hospitals

/**
 * One row of the hospital picker: the hospital's label over its type and
 * upazila, with blank parts left out. Tapping the row hands the hospital
 * to [onPick].
 */
@Composable
internal fun HospitalRowContent(items: List<Hospital>, index: Int, onPick: (Hospital) -> Unit) {
    // index must lie within items.
    val hospital = items[index]
    // Blank parts are dropped before joining, so a missing upazila gives just the type, with no
    // stray " · ".
    val sub = listOf(
        Hospitals.typeLabel(hospital.type),
        Areas.label(null, hospital.upazilaId),
    ).filter { it.isNotBlank() }.joinToString(" · ")
    PickRow(hospital.label, sub) { onPick(hospital) }
}
