package com.garreto.blood.doctor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.Gender
import com.garreto.blood.core.tr
import com.garreto.blood.listings.SheetChoice
import com.garreto.blood.listings.SheetSwitch

/**
 * The filter sheet's controls. The filter states are owned by the caller. Each control writes the
 * user's choice straight back into its state.
 */
@Composable
internal fun HomeCareFilters(
    type: String,
    serviceState: MutableState<String?>,
    systemsOn: Boolean,
    systemState: MutableState<String?>,
    femaleState: MutableState<Boolean>,
) {
    // The service options depend on the care type.
    SheetChoice(tr("Service", "সেবা"), HomeServices.of(type), serviceState.value, HomeServices::label) {
        serviceState.value = it
    }
    // When systems are off, the control is hidden but systemState keeps its last value.
    if (systemsOn) SheetChoice(
        tr("Medical system", "চিকিৎসা পদ্ধতি"),
        Practice.SYSTEM_LIST,
        systemState.value,
        Practice::systemLabel,
    ) {
        systemState.value = it
    }
    SheetSwitch(Gender.femaleOnly(), femaleState.value) { femaleState.value = it }
}
