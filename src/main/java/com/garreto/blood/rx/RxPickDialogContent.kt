/*
 * Renders the body of the prescription-picking dialog as an object that can be called as a
 * composable: a scaffold with a top bar and a lazy column. Shared mutable states decide what the
 * column shows. A null list shows a spinner. An empty list shows, in this order of precedence, the
 * error with a retry, the pharmacy action item, or a hint. Otherwise each prescription is a
 * clickable card passed to onPick. The retry clears the error and the list, then bumps the reload
 * counter, so the spinner shows while a reload is pending.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton

// Contenido del diálogo de selección de recetas: barra superior y listado.
private class RxPickDialogContent(
    private val onDismiss: () -> Unit,
    private val forPharmacy: Boolean,
    private val photoOk: Boolean,
    private val onPhoto: () -> Unit,
    private val online: Boolean?,
    private val cs: ColorScheme,
    private val forLab: Boolean,
    private val onPick: (Rx) -> Unit,
    private val listState: MutableState<List<Rx>?>,
    private val errorMsgState: MutableState<String?>,
    private val reloadState: MutableIntState,
    private val claimingState: MutableState<Boolean>,
) : @Composable () -> Unit {
    /**
     * Reads listState once per composition, so a write to any of the shared states recomposes the
     * whole column from that one snapshot.
     */
    @Composable
    override fun invoke() {
        // Columna de altura completa con el listado; el pie de la foto sale
        // solo cuando ya hay recetas.
        Scaffold(topBar = RxPickDialogTopBar(onDismiss = onDismiss)) { inner ->
            val list = listState.value
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(inner),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                when {
                    list == null -> item { RxPickDialogLoading() }
                    // The error branch is checked before forPharmacy, so a failed load in pharmacy
                    // mode still offers a retry: an empty list with error "x" and forPharmacy true
                    // lands here, not on the actions item.
                    list.isEmpty() && errorMsgState.value != null ->
                        item {
                            RxPickDialogError(errorMsgState, listState, reloadState)
                        }
                    // With no prescriptions in pharmacy mode, the photo option is reached through
                    // this actions item, since the footer below needs a non-empty list.
                    list.isEmpty() && forPharmacy ->
                        item {
                            RxPickActionsItem(photoOk, onPhoto, online, cs, claimingState)
                        }
                    list.isEmpty() -> item { RxPickDialogHint(forLab) }
                    else ->
                        items(list, key = { it.id }) { rx ->
                            Card(
                                onClick = { onPick(rx) },
                                modifier = Modifier.fillMaxWidth(),
                                colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow),
                            ) {
                                RxPickDialogItemContent(rx, cs, forLab)
                            }
                        }
                }
                // The footer follows real rows only, so it never appears under the spinner, the
                // error or the hint.
                if (photoOk && list != null && list.isNotEmpty()) {
                    item { RxPickDialogFooter(onPhoto) }
                }
            }
        }
    }
}

@Composable
private fun RxPickDialogLoading() {
    // The 64 dp vertical padding gives the spinner roughly the height of a short list while
    // loading.
    Box(Modifier.fillMaxWidth().padding(vertical = 64.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(28.dp), strokeWidth = 3.dp)
    }
}

/** The failed load: its message and a retry that shows the spinner again while it reloads. */
@Composable
private fun RxPickDialogError(errorMsg: MutableState<String?>, list: MutableState<List<Rx>?>, reload: MutableIntState) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SendErrorCard(errorMsg.value)
        // Setting the list to null makes the next composition take the loading branch.
        // Incrementing the counter, for example from 2 to 3, is the signal to load again.
        TextButton(onClick = { errorMsg.value = null; list.value = null; reload.intValue++ }) {
            Text(tr("Try again", "আবার চেষ্টা করুন"))
        }
    }
}

@Composable
private fun RxPickDialogHint(forLab: Boolean) {
    // The hint wording depends on the mode: lab mode says no prescription has tests yet, and
    // otherwise it asks the user to add one.
    SmallNote(
        if (forLab) tr("No prescription with tests yet", "পরীক্ষা লেখা কোনো প্রেসক্রিপশন এখনও নেই")
        else tr("Add a prescription to order online", "অনলাইনে অর্ডারের জন্য প্রেসক্রিপশন যোগ করুন")
    )
}

/** One prescription row: the doctor, the day, and what goes to the lab or the pharmacy. */
@Composable
private fun RxPickDialogItemContent(rx: Rx, cs: ColorScheme, forLab: Boolean) {
    Column(Modifier.padding(12.dp)) {
        // A blank doctor name falls back to the localized word "Doctor", so the row never has an
        // empty title.
        IconLine(R.drawable.ic_medication, rx.doctorName.ifBlank { tr("Doctor", "ডাক্তার") }, cs.onSurface)
        Text(Rules.formatDayDhaka(rx.createdAt), style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant)
        // In lab mode the tests are joined, so ["CBC", "TSH"] becomes "CBC, TSH". Otherwise the
        // medicine names are joined. An empty list yields "", so the blank check drops the line.
        val what = if (forLab) rx.tests.joinToString(", ") else rx.medicines.joinToString(", ") { it.name }
        if (what.isNotBlank()) Text(what, style = MaterialTheme.typography.bodySmall, maxLines = 2)
    }
}

@Composable
private fun RxPickDialogFooter(onPhoto: () -> Unit) {
    Column(Modifier.padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(PhotoOrderText.noRx(), style = MaterialTheme.typography.titleSmall)
        PhotoOrderButton(onPhoto)
    }
}
