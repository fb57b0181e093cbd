package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.LoadFailedRow

/** The papers load outcome. */
class CarPapersState(val list: List<CarPapers>?, val error: String?, val retry: () -> Unit) {
    /**
     * Draws nothing when the list loaded but has no entry for this car, or when neither a list nor
     * an error is set.
     */
    @Composable
    fun Line(ambulanceId: String) {
        // Show the line when this car's papers are known, even if an error is also set;
        // the failed row only shows when no list was loaded at all.
        list?.firstOrNull { it.ambulanceId == ambulanceId }?.let { CarPapersLine(it) }
            ?: if (list == null && error != null) LoadFailedRow(
                error, retry, Modifier.testTag("car_papers_failed_$ambulanceId")
            ) else Unit
    }
}
