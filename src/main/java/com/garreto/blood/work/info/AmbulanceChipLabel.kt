package com.garreto.blood.work.info

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.ambulance.Ambulance

/** Chip label: the car's name and vehicle number, skipping blank parts. */
@Composable
internal fun AmbulanceChipLabel(car: Ambulance) {
    // Blank parts are dropped so no stray separator shows, e.g. "Unit 3" instead of "Unit 3 · ".
    val parts = listOf(car.name, car.vehicleNo).filter { !it.isBlank() }
    Text(parts.joinToString(" · "))
}
