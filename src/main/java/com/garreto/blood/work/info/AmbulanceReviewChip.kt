package com.garreto.blood.work.info

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.ambulance.Ambulance

/** One filter chip per car; the chip of [car] is selected and tapping a chip stores its id in [pick]. */
@Composable
internal fun FlowRowScope.AmbulanceReviewChip(cars: List<Ambulance>, car: Ambulance, pick: MutableState<String>) {
    for (ambulance in cars) {
        // Selection compares ids, so a car with the same id as car shows selected even if other
        // fields differ.
        val selected = ambulance.id == car.id
        // Each chip is at least 48dp tall and is tagged "reviews_car_" plus its id.
        FilterChip(
            selected = selected,
            onClick = { pick.value = ambulance.id },
            label = { AmbulanceChipLabel(ambulance) },
            modifier = Modifier.heightIn(min = 48.dp).testTag("reviews_car_" + ambulance.id),
        )
    }
}
