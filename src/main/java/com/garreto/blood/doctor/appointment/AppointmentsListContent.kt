/*
 * Builds the scrollable body of the appointments screen: optional header rows (provider top
 * content, segment tabs, the error row, package-queue errors, patient tabs and proposals), then
 * either booking cards or one loading, packages or empty row. The row set depends on role,
 * patient-tab mode, the current tab and segment, and whether data is loading. When pickId matches
 * an appointment in shown, the list scrolls once to that card. The scroll offset is found by
 * counting the rows emitted before the cards, so that count must change whenever the header rows
 * below change. Child rows get the passed state holders (seg, ptab, reload, errorMsg, list) and
 * can change them.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.doctor.Appointment
import com.garreto.blood.doctor.packages.PatientExtras
import com.garreto.blood.doctor.packages.PkgQueueState
import com.garreto.blood.core.tr
import com.garreto.blood.work.OneLineEmpty

/** Scaffold body of the appointments list: header rows followed by the booking cards. */
@Composable
internal fun AppointmentsListContent(
    innerPadding: PaddingValues,
    pickId: String?,
    shown: List<Appointment>,
    top: (@Composable () -> Unit)?,
    patientTabs: Boolean,
    role: String?,
    fixedSeg: String?,
    pq: PkgQueueState?,
    curSeg: String,
    counts: Map<String, Int>,
    seg: MutableState<String?>,
    extras: PatientExtras?,
    curTab: String,
    hasPkgs: Boolean,
    ptab: MutableState<String>,
    errorMsg: MutableState<String?>,
    reload: MutableIntState,
    list: MutableState<List<Appointment>>,
    loading: MutableState<Boolean>,
    bookingCard: @Composable (Appointment) -> Unit,
) {
    val listState = rememberLazyListState()
                        // Keyed on pickId, so a new pick clears the flag and allows one more
                        // scroll.
                        var scrolledToPick by remember(pickId) { mutableStateOf(false) }
                        // Gives -1 when pickId is null or not in shown, and the effect then does
                        // nothing.
                        val pickIdx = shown.indexOfFirst { it.id == pickId }
                        LaunchedEffect(pickIdx) {
                            if (pickIdx >= 0 && !scrolledToPick) {
                                // Rows placed above the booking cards.
                                var lead = 1
                                // lead starts at 1 for the error row, which is always emitted.
                                // Example: a provider with top set, no fixedSeg and pq null gives
                                // lead 3, so pickIdx 2 scrolls to item 5.
                                if (top != null && !patientTabs) lead++
                                if (role == "provider" && fixedSeg == null) lead++
                                if (pq != null) lead++
                                if (patientTabs && extras != null) {
                                    // Counts the patient tab row; proposals count only on the
                                    // upcoming tab, as in the emission below.
                                    lead++
                                    if (curTab == "upcoming") {
                                        lead += extras.proposals.size
                                        // Counts the separator head under the same condition as
                                        // its emission. Example: 2 proposals and a non-empty list
                                        // give lead 1 + 1 + 2 + 1 = 5.
                                        if (extras.proposals.isNotEmpty() && shown.isNotEmpty()) lead++
                                    }
                                }
                                // Suspends until the animation ends. If pickIdx changes first, the
                                // effect is cancelled before the flag is set, so the scroll runs
                                // again for the new index.
                                listState.animateScrollToItem(pickIdx + lead)
                                scrolledToPick = true
                            }
                        }
                        // List keeps its own scroll; Scaffold's inset padding applied once here.
                        Column(Modifier.fillMaxSize().padding(innerPadding)) {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = listState,
                            contentPadding = PaddingValues(16.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            if (top != null && !patientTabs) {
                                // In patient-tab mode the same top content goes below the list
                                // instead (see the patient_bottom row).
                                item(key = "provider_top") { top() }
                            }
                            if (role == "provider" && fixedSeg == null) item {
                                SegTabsItem(curSeg, counts, seg)
                            }
                            item { ErrorItem(errorMsg) }

                            if (pq != null) item { PkgQueueErrorItem(pq) }

                            // Patient tabs, backed by the preloaded extras.
                            if (patientTabs && extras != null) {
                                item(key = "patient_tabs") { PatientTabsItem(curTab, hasPkgs, ptab) }
                                // Proposals first; a head separates them from the upcoming appointments.
                                if (curTab == "upcoming") {
                                    val props = extras.proposals
                                    items(
                                        props.size,
                                        key = { "prop_${props[it].id}" },
                                    ) { i -> ProposalItem(props, reload, i) }
                                    // Emitted only when there are both proposals and appointments,
                                    // so the head never sits above nothing.
                                    if (extras.proposals.isNotEmpty() && shown.isNotEmpty()) item(key = "upcoming_head", content = ComposableSingletonsMyAppointments10.upcomingHead)
                                }
                            }

                            // The packages tab comes before the loading check. The loading row
                            // shows only while list is empty, so a reload keeps the existing cards
                            // on screen.
                            if (patientTabs && curTab == "packages") {
                                item(key = "my_packages") { PackagesItem(extras, list, reload) }
                            } else if (loading.value && list.value.isEmpty()) {
                                item(content = ComposableSingletonsMyAppointments11.loadingItem)
                            } else if (shown.isEmpty() && role == "provider") {
                                // Providers get a segment-aware empty row, with no check on
                                // proposals.
                                item { EmptyItem(curSeg) }
                            } else if (shown.isEmpty() && (curTab != "upcoming" || (extras?.proposals ?: emptyList()).isEmpty())) {
                                // This row is skipped on the upcoming tab when proposals exist;
                                // the else branch then emits no cards, and the proposals stand
                                // alone.
                                item { OneLineEmpty(tr("No appointments here", "এখানে কোনো অ্যাপয়েন্টমেন্ট নেই")) }
                            } else {
                                // Keyed by appointment id.
                                items(
                                    shown,
                                    key = { it.id },
                                ) { bookingCard(it) }
                            }
                            // Patient's bottom content after the lists.
                            if (top != null && patientTabs && curTab == "upcoming") {
                                // Closes the patient upcoming tab with the top content under the
                                // cards and proposals.
                                item(key = "patient_bottom") { TopLazyItem(top) }
                            }
                        }
                        }
}
