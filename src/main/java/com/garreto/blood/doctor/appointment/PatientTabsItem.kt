package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.doctor.packages.PatientTabsRow

/** List item showing the patient tabs; picking a tab stores it in [ptab]. */
@Composable
internal fun LazyItemScope.PatientTabsItem(
    curTab: String, hasPkgs: Boolean,
    ptab: MutableState<String>
) {
    // The row gets curTab; ptab is only written here, never read, so they can differ.
    PatientTabsRow(curTab, hasPkgs) { ptab.value = it }
}
