package com.garreto.blood.doctor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.Gender
import com.garreto.blood.core.tr
import com.garreto.blood.listings.FilterChoice
import com.garreto.blood.listings.FilterSwitch

/**
 * The filter states are owned by the caller. Each control writes the user's choice straight back
 * into its state.
 */
class HomeCareFilters(
    private val type: String,
    private val serviceState: MutableState<String>,
    private val systemsOn: Boolean,
    private val systemState: MutableState<String>,
    private val femaleState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The service options depend on the care type.
        FilterChoice(tr("Service", "সেবা"), HomeServices.of(type), serviceState.value, HomeServices::label) {
            serviceState.value = it
        }
        // When systems are off, the control is hidden but systemState keeps its last value.
        if (systemsOn) FilterChoice(
            tr("Medical system", "চিকিৎসা পদ্ধতি"),
            Practice.SYSTEM_LIST,
            systemState.value,
            Practice::systemLabel,
        ) {
            systemState.value = it
        }
        FilterSwitch(Gender.femaleOnly(), femaleState.value) { femaleState.value = it }
    }
}
