/*
 * Renders a patient's prescription history as one scrolling list: a header with the
 * new-prescription button and any error text, then one of three bodies chosen from the list state.
 * A null list shows a loading box, an empty list shows the empty state, and otherwise a titled run
 * of prescription cards follows. Each card is followed by the lab reports whose rxId matches it.
 * All state comes from holders the caller owns and is only read here, so the list recomposes when
 * the caller changes those values.
 */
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
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.EmptyState
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.SectionTitle
import com.garreto.blood.core.ui.TextButton
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text

@Composable
private fun PatientHistoryContent(pad: PaddingValues, onWrite: () -> Unit, errorMsg: MutableState<String?>, list: MutableState<List<Rx>?>, labs: MutableState<List<DoctorLab>>, onOpen: (Rx) -> Unit) {
    LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { PatientHistoryHeader(onWrite, errorMsg) }
        // Reading the value once lets the null and empty checks smart-cast it, and gives the key
        // lambda and row lambdas the same snapshot.
        val rxList = list.value
        when {
            // Null means not loaded yet, which is kept distinct from a loaded but empty history.
            rxList == null -> item { LoadingBox() }
            rxList.isEmpty() -> item { EmptyPatientHistory() }
            else -> {
                item { SectionTitle(tr("Past prescriptions", "অতীত ব্যবস্থাপত্র")) }
                // Rows are keyed by prescription id so they keep their identity when the list
                // changes; LazyColumn rejects duplicate keys, so ids must be unique.
                items(rxList.size, key = { rxList[it].id }) { i ->
                    PatientHistoryItem(rxList[i], labs.value, onOpen)
                }
            }
        }
    }
}

@Composable
private fun PatientHistoryHeader(onWrite: () -> Unit, errorMsg: MutableState<String?>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TextButton(onClick = onWrite) { Text(tr("New prescription", "নতুন ব্যবস্থাপত্র")) }
        ErrorText(errorMsg.value)
    }
}

@Composable
private fun EmptyPatientHistory() {
    EmptyState(R.drawable.ic_history, tr("No history yet", "এখনও কোনো ইতিকথা নেই"))
}

/** One past prescription, with the lab reports sent from it. */
@Composable
private fun PatientHistoryItem(rx: Rx, labs: List<DoctorLab>, onOpen: (Rx) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        RxListCard(rx, true) { onOpen(rx) }
        // Every lab is scanned for every card: with three prescriptions and two labs pointing at
        // the first, the first card lists two reports and the others none.
        val mine = labs.filter { it.rxId == rx.id }
        if (mine.isNotEmpty()) DoctorLabList(mine)
    }
}
