/*
 * Renders the patient's packages next to the current appointments as a lazy list item, and lets
 * package actions ask for a reload.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.doctor.packages.MyPackagesList
import com.garreto.blood.doctor.packages.PatientExtras
import com.garreto.blood.doctor.Appointment

/** List item showing the patient's packages; without extras the package list is empty. */
@Composable
internal fun LazyItemScope.PackagesItem(
    extras: PatientExtras?,
    list: MutableState<List<Appointment>>,
    reload: MutableIntState
) {
    // Each callback call adds one to the shared reload counter, for example 3 becomes 4, and that
    // state change recomposes anything that reads it.
    MyPackagesList(extras?.packages ?: emptyList(), list.value) { reload.intValue += 1 }
}
