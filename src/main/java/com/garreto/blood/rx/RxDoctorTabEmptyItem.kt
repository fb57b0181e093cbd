/*
 * Shows the empty-list state for the prescription tab. The icon and message depend on the
 * prescription mode.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.EmptyState
import com.garreto.blood.doctor.Practice

internal class RxDoctorTabEmptyItem(private val mode: Practice.RxMode) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope) {
    // Only DIET gets the restaurant icon and the diet wording. Every other mode gets the
    // medication icon and the no-prescriptions text. Both use full width with 24dp of top padding.
    if (mode == Practice.RxMode.DIET) {
      EmptyState(R.drawable.ic_restaurant, DietText.none(), null, modifier = Modifier
        .fillMaxWidth(1.0f)
        .padding(top = 24.dp))
    } else {
      EmptyState(R.drawable.ic_medication, tr("No prescriptions yet", "এখনো কোনো প্রেসক্রিপশন নেই"), null, modifier = Modifier
        .fillMaxWidth(1.0f)
        .padding(top = 24.dp))
    }
  }
}
