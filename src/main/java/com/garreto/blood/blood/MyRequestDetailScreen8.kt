package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.PaddingValues
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.DonorResponse
import com.garreto.blood.core.ui.Disclaimer
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.RequestInfo
import com.garreto.blood.core.ui.SectionTitle
import com.garreto.blood.core.ui.SmallAction
import kotlinx.coroutines.CoroutineScope

/** Body composable for the detail content. */
private class MyRequestDetailScreen8(
    private val scope: CoroutineScope,
    private val requestState: MutableState<BloodRequest?>,
    private val loadingState: MutableState<Boolean>,
    private val errorMsgState: MutableState<String?>,
    private val responsesState: MutableState<List<DonorResponse>>,
    private val infoMsgState: MutableState<String?>,
    private val busyState: MutableState<Boolean>,
    private val reloadState: MutableIntState,
    private val removedState: MutableState<DonorResponse?>,
    private val confirmCloseState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(p: PaddingValues) {
            Column(
                Modifier.fillMaxSize().padding(p).verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                val req = requestState.value
                when {
                    // The spinner replaces content only while no request is loaded yet; during a
                    // reload with a request already present, the old content stays on screen.
                    loadingState.value && req == null -> LoadingBox()
                    req != null -> {
                        RequestInfo(req, null)
                        Disclaimer()

                        // Reach meter for active requests.
                        if (req.isActive) {
                            ReachLine(req, responsesState.value.willing().size)
                        }

                        // This and the notified branch below are mutually exclusive, so an active
                        // request shows exactly one of "notify" or "notify again".
                        if (req.isActive && !req.notified) {
                            SmallAction(
                                tr("Notify nearby donors", "আশেপাশের ডোনারদের জানান"),
                                R.drawable.ic_notifications,
                                {
                                    act(scope, busyState, errorMsgState, reloadState) {
                                        // The action's result message is kept in infoMsgState and
                                        // shown by InfoText below.
                                        notifyDonors(req, infoMsgState)
                                    }
                                },
                                primary = true,
                                busy = busyState.value,
                            )
                        }
                        if (req.isActive && req.notified) {
                            // The id is passed only while an action is busy, and null otherwise.
                            NotifyAgainRow(req, busyState.value, if (busyState.value) req.id else null) {
                                act(scope, busyState, errorMsgState, reloadState) {
                                    notifyDonorsAgain(req, infoMsgState)
                                }
                            }
                        }

                        InfoText(infoMsgState.value)

                        // Active requests show their progress; closed ones skip it.
                        val donors = responsesState.value.willing()
                        // Progress takes every response, unlike the donor list, which only holds
                        // willing ones.
                        if (req.isActive) RequestProgress(req, responsesState.value)
                        SectionTitle(tr("Donors", "রাজি হয়েছেন"))

                        // The empty note shows for active and closed requests alike. The confirm
                        // hint needs an active request with at least one willing donor.
                        if (donors.isEmpty()) {
                            SmallNote(tr(
                                "No one has responded yet.",
                                "এখনো কেউ সাড়া দেননি।",
                            ))
                        } else if (req.isActive) {
                            SmallNote(tr(
                                "Confirm the donors you'll take. Others are told when enough are confirmed.",
                                "যাঁদের নেবেন তাঁদের নিশ্চিত করুন। যথেষ্ট নিশ্চিত হলে বাকিদের জানানো হয়।",
                            ))
                        }

                        // A just-removed donor gets an Undo strip.
                        removedState.value?.let { gone ->
                            RemovedNotice(
                                name = gone.donorName,
                                busy = busyState.value,
                                onUndo = {
                                    act(scope, busyState, errorMsgState, reloadState) {
                                        // Undo re-adds the removed donor's response with their
                                        // stored email and name. The strip is cleared only after
                                        // this call returns, so if it throws the strip stays and
                                        // Undo can be tried again.
                                        restoreDonor(req, gone, removedState)
                                    }
                                },
                                onDismiss = { removedState.value = null },
                            )
                        }

                        // Confirmed donors are listed first.
                        val sortedDonors = donors.sortedByDescending { if (it.confirmed) 1 else 0 }
                        // sortedByDescending is stable, so confirmed donors come first and each
                        // group keeps the order returned by willing().
                        sortedDonors.forEach { r ->
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                colors = CardDefaults.cardColors(
                                    containerColor = MaterialTheme.colorScheme.surfaceContainerLow
                                ),
                            ) {
                                // The card gets removedState so a removal there can raise the Undo
                                // strip above.
                                DonorRowContent(r, req, scope, busyState, errorMsgState, reloadState, removedState)
                            }
                        }

                        RequestOffersSection(req)

                        // Active requests still short of bags list nearby banks.
                        if (req.isActive && req.bagsLeft > 0) {
                            NearbyBanks(req)
                        }

                        ErrorText(errorMsgState.value)

                        // Misclosure, undone in place: only for a requester-side close
                        // within the last hour, before the request's active time runs out.
                        val now = System.currentTimeMillis()
                        // Reopening is offered only when all four hold: status is "closed", the
                        // close came from "requester" or "not_needed", it happened under 60 * 60 *
                        // 1000 = 3,600,000 ms (one hour) ago, and activeUntilMillis is still in
                        // the future.
                        if (req.status == "closed"
                            && req.closedBy in setOf("requester", "not_needed")
                            && now - req.closedAtMillis < 60 * 60 * 1000
                            && req.activeUntilMillis > now
                        ) {
                            SmallAction(
                                tr("Closed by mistake? Open again", "ভুল করে বন্ধ? আবার খুলুন"),
                                R.drawable.ic_refresh,
                                {
                                    act(scope, busyState, errorMsgState, reloadState) {
                                        reopenRequest(req)
                                    }
                                },
                                busy = busyState.value,
                            )
                        }
                        if (req.isActive) Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // This only raises the confirmation flag and does not close the
                            // request itself. It is disabled while another action is busy.
                            SmallAction(
                                tr("Got blood, close", "রক্ত পেয়েছি, বন্ধ করুন"),
                                R.drawable.ic_check_circle,
                                { confirmCloseState.value = true },
                                primary = true,
                                enabled = !busyState.value,
                            )
                        }
                    }
                    else -> ErrorText(errorMsgState.value ?: tr("Request not found", "রিকোয়েস্টটা পাওয়া যায়নি"))
                }
            }
    }
}
