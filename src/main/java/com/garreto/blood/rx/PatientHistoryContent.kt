package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

@Composable
private fun PatientHistoryContent(pad: PaddingValues, onWrite: () -> Unit, errorMsg: MutableState<String?>, list: MutableState<List<Rx>?>, labs: MutableState<DoctorLabRepository?>, onOpen: (Rx) -> Unit) {
    LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { PatientHistoryHeader(onWrite, errorMsg) }
        // Read once so the null check, the size and the key lambda all use the same list.
        val rxList = list.value
        when {
            // Null means the list is not loaded yet, which differs from an empty list.
            rxList == null -> item { PendingPlaceholder(Modifier.fillMaxWidth().padding(top = 24.dp)) }
            rxList.isEmpty() -> item { EmptyPatientHistory() }
            else -> {
                item { SectionLabel(tr("Past prescriptions", "অতীত ব্যবস্থাপত্র")) }
                // Keying by id keeps each row's state when the list reorders. Duplicate ids make
                // LazyColumn throw.
                items(rxList.size, key = { rxList[it].id }) { i ->
                    PatientHistoryItem(rxList[i], labs.value, onOpen)
                }
            }
        }
    }
}
