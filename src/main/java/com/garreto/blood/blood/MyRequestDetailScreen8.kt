/*
 * Shows one of the user's own blood requests with its donors and lets them notify donors, close,
 * reopen, edit or delete it. MyRequestDetailScreen creates every piece of screen state and loads
 * the request and its responses whenever the reload counter changes. It hands the same state
 * holders to MyRequestDetailScreen8 for the body and to the top bar and dialogs. Actions go
 * through act with the busy, error and reload holders, so a refresh can follow each server change.
 * The body reads each holder's value while composing, so a change made by any part shows up in the
 * others.
 */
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
import androidx.activity.compose.BackHandler
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.garreto.blood.core.data.RequestRepository
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.num
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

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
    /**
     * Draws the body inside the Scaffold padding and recomposes whenever any shared state it reads
     * changes. It switches between a loading box, the full request view, and an error when no
     * request is loaded.
     */
    @Composable
    operator fun invoke(p: PaddingValues) {
            Column(
                Modifier.fillMaxSize().padding(p).verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The request is read once, so every branch below in one pass sees the same
                // snapshot.
                val req = requestState.value
                when {
                    // The spinner shows only before the first load succeeds. During a reload, the
                    // request already loaded stays on screen.
                    loadingState.value && req == null -> LoadingBox()
                    req != null -> {
                        // The second argument is passed as null here.
                        RequestInfo(req, null)
                        Disclaimer()

                        // Reach meter for active requests.
                        if (req.isActive) {
                            // The meter is given only the count of willing responses, not the full
                            // list.
                            ReachLine(req, responsesState.value.willing().size)
                        }

                        // Only one notify control shows for an active request: this button before
                        // the first notice, and the row below once req.notified is true.
                        if (req.isActive && !req.notified) {
                            SmallAction(
                                tr("Notify nearby donors", "আশেপাশের ডোনারদের জানান"),
                                R.drawable.ic_notifications,
                                {
                                    act(scope, busyState, errorMsgState, reloadState) {
                                        // notifyDonors receives the info holder, so its message
                                        // appears in the InfoText below.
                                        notifyDonors(req, infoMsgState)
                                    }
                                },
                                primary = true,
                                busy = busyState.value,
                            )
                        }
                        if (req.isActive && req.notified) {
                            // The third argument is the request id only while busy, otherwise
                            // null.
                            NotifyAgainRow(req, busyState.value, if (busyState.value) req.id else null) {
                                act(scope, busyState, errorMsgState, reloadState) {
                                    notifyDonorsAgain(req, infoMsgState)
                                }
                            }
                        }

                        // Shows messages from the notify calls and from a saved edit.
                        InfoText(infoMsgState.value)

                        // Active requests show their progress; closed ones skip it.
                        val donors = responsesState.value.willing()
                        // The progress view is given every response, while the donor list below
                        // uses only willing ones.
                        if (req.isActive) RequestProgress(req, responsesState.value)
                        SectionTitle(tr("Donors", "রাজি হয়েছেন"))

                        // With no willing donors the empty note shows. With donors, only active
                        // requests get the confirm hint, and closed ones get no note.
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
                                        // The removed response and its holder go to restoreDonor.
                                        // Dismissing only clears the holder and makes no server
                                        // call.
                                        restoreDonor(req, gone, removedState)
                                    }
                                },
                                onDismiss = { removedState.value = null },
                            )
                        }

                        // Confirmed donors are listed first.
                        val sortedDonors = donors.sortedByDescending { if (it.confirmed) 1 else 0 }
                        // The sort is stable, so each group keeps its order. For example, [A
                        // unconfirmed, B confirmed, C unconfirmed] lists as B, A, C.
                        sortedDonors.forEach { r ->
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                colors = CardDefaults.cardColors(
                                    containerColor = MaterialTheme.colorScheme.surfaceContainerLow
                                ),
                            ) {
                                // The row gets the same removed holder that the Undo strip above
                                // reads, together with the shared busy, error and reload holders.
                                DonorRowContent(r, req, scope, busyState, errorMsgState, reloadState, removedState)
                            }
                        }

                        // Offers are shown whatever the request's status.
                        RequestOffersSection(req)

                        // Active requests still short of bags list nearby banks.
                        if (req.isActive && req.bagsLeft > 0) {
                            // Only shown while the request is active and bags are still missing. A
                            // bagsLeft of 0 hides the list.
                            NearbyBanks(req)
                        }

                        // Errors from the actions above appear here, below the donor list.
                        ErrorText(errorMsgState.value)

                        // Misclosure, undone in place: only for a requester-side close
                        // within the last hour, before the request's active time runs out.
                        val now = System.currentTimeMillis()
                        // All four checks must hold, and 60 * 60 * 1000 ms is one hour. For
                        // example, a request closed by the requester 40 minutes ago has a gap of
                        // 2,400,000, which is under 3,600,000, so the button shows if
                        // activeUntilMillis is still in the future.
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
                                        // Goes through act like the other server actions, so the
                                        // busy flag and error holder are shared with them.
                                        reopenRequest(req)
                                    }
                                },
                                busy = busyState.value,
                            )
                        }
                        // Closing only raises the confirm flag. The dialog itself and the server
                        // call live in MyRequestDetailScreen.
                        if (req.isActive) Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Disabled while another action is running, so a close can't start in
                            // the middle of one.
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

/**
 * The user's own request: its donors, notify and close actions, and the editor, which replaces the
 * screen while open. Deleting the request leaves the screen.
 */
@Composable
fun MyRequestDetailScreen(requestId: String, onBack: () -> Unit) {
    val context = LocalContext.current
    // Coroutines started from this scope end when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Every holder is remembered for the life of this composition and shared by reference with the
    // body, the top bar and the dialogs.
    val request = remember { mutableStateOf<BloodRequest?>(null) }
    val loading = remember { mutableStateOf(true) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val responses = remember { mutableStateOf<List<DonorResponse>>(emptyList()) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    // A counter whose only job is to be bumped. Each change restarts the load effect below.
    val reload = remember { mutableIntStateOf(0) }
    val removed = remember { mutableStateOf<DonorResponse?>(null) }
    val confirmClose = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf(false) }
    val confirmDelete = remember { mutableStateOf(false) }

    // Keyed on reload, so each bump cancels a load still running and starts a fresh one.
    LaunchedEffect(reload.intValue) {
        // Set before fetching so the body can tell a first load from a missing request.
        loading.value = true
        val result = try {
            // The request and its responses are fetched one after the other. If either call
            // throws, neither holder is updated.
            Result.success(RequestRepository.get(requestId) to RequestRepository.responses(requestId))
        } catch (t: Throwable) {
            // TimeoutCancellationException is a subclass of CancellationException. This check lets
            // real cancellation, such as a newer reload or leaving the screen, propagate, while a
            // timeout becomes a failure shown to the user.
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            Result.failure(t)
        }
        // The destructured pair is the request, which may be null, and its responses.
        result.onSuccess { (r, rs) ->
            request.value = r
            // Donor phones are blanked while the request doesn't allow them to be seen.
            responses.value = if (r != null && !r.phonesVisible()) rs.map { it.copy(donorPhone = "") } else rs
        }.onFailure { errorMsg.value = it.userText(tr("Couldn't load", "\u09b2\u09cb\u09a1 \u09b9\u09af\u09bc\u09a8\u09bf")) }
        // Reached after success or failure. A cancelled run skips it, but the run that replaced it
        // sets loading again anyway.
        loading.value = false
    }

    // While the editor shows, Back closes it instead of leaving the screen.
    BackHandler(enabled = editing.value) { editing.value = false }
    // The editor needs a loaded request. If there is none, the editing flag has no effect here.
    val req = request.value
    if (editing.value && req != null) {
        // Saving closes the editor, shows its message in the info line and bumps reload to fetch
        // fresh data.
        EditRequestScreen(req, onSaved = { msg ->
            editing.value = false
            infoMsg.value = msg
            reload.intValue++
        }, onDismiss = { editing.value = false })
        // Returning here skips the Scaffold and both dialogs while the editor is open.
        return
    }

    // The top bar is rebuilt only when onBack changes. It receives the holders it may change,
    // including editing and confirmDelete, which open the editor and the delete dialog.
    Scaffold(
        topBar = { remember(onBack) { MyRequestTopBar(onBack, context, request, infoMsg, editing, busy, reload, confirmDelete) }() },
    ) { p ->
        remember {
            // Remembered without keys. That works because it holds only the remembered state
            // holders, and their current values are read each time it is invoked.
            MyRequestDetailScreen8(scope, request, loading, errorMsg, responses, infoMsg, busy, reload, removed, confirmClose)
        }(p)
    }

    // The close dialog waits for a loaded request, since it needs the bag counts.
    if (confirmClose.value && req != null) {
        CloseRequestDialog(
            requestId, req.bags, responses.value,
            { confirmClose.value = false },
            { chosen, received ->
                confirmClose.value = false
                // The dialog is hidden before the server call starts. Errors then appear in the
                // body through the error holder.
                act(scope, busy, errorMsg, reload) { ServerApi.closeRequest(requestId, chosen, received) }
            },
            req.bagsReceived,
        )
    }

    // The delete dialog can't be dismissed while busy, and both buttons are disabled then, so a
    // running delete can't be interrupted from here.
    if (confirmDelete.value) {
        // A request not loaded counts as not active and gets the plain removal wording.
        val active = req?.isActive == true
        // This count chooses the wording. For example, an active request with 3 willing donors
        // gets the first message naming 3, with 0 it gets the second, and an inactive one gets the
        // third.
        val agreed = responses.value.willing().size
        AlertDialog(
            onDismissRequest = { if (!busy.value) confirmDelete.value = false },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // Busy is set and the old error cleared before the call, and busy is reset
                        // after either outcome.
                        busy.value = true
                        errorMsg.value = null
                        try {
                            ServerApi.deleteRequest(requestId)
                            confirmDelete.value = false
                            // On success the dialog closes and the screen is left.
                            onBack()
                        } catch (t: Throwable) {
                            if (t is CancellationException && t !is TimeoutCancellationException) throw t
                            // On failure the dialog closes as well and the error shows in the
                            // body.
                            confirmDelete.value = false
                            errorMsg.value = t.userText()
                        }
                        busy.value = false
                    }
                }, enabled = !busy.value) { Text(tr("Delete", "\u09ae\u09c1\u099b\u09c1\u09a8")) }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete.value = false }, enabled = !busy.value) { Text(tr("Cancel", "\u09ac\u09be\u09a4\u09bf\u09b2")) }
            },
            title = { Text(tr("Delete request?", "\u09b0\u09bf\u0995\u09cb\u09af\u09bc\u09c7\u09b8\u09cd\u099f \u09ae\u09c1\u099b\u09ac\u09c7\u09a8?")) },
            text = {
                Text(
                    when {
                        // Branches are checked in order, so an active request with donors never
                        // falls through to the plain active wording.
                        active && agreed > 0 -> tr(
                            "It will be removed for everyone. The ${num(agreed)} donor(s) who agreed will be told they don't need to come.",
                            "\u09b8\u09ac\u09be\u09b0 \u0995\u09be\u099b \u09a5\u09c7\u0995\u09c7 \u09b8\u09b0\u09c7 \u09af\u09be\u09ac\u09c7\u0964 \u09b0\u09be\u099c\u09bf \u09b9\u0993\u09af\u09bc\u09be ${num(agreed)} \u099c\u09a8 \u09a1\u09cb\u09a8\u09be\u09b0\u0995\u09c7 \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09b9\u09ac\u09c7 \u09af\u09c7 \u0986\u09b0 \u0986\u09b8\u09be\u09b0 \u09a6\u09b0\u0995\u09be\u09b0 \u09a8\u09c7\u0987\u0964",
                        )
                        // Reached for active requests with no willing donors.
                        active -> tr(
                            "It will be removed for everyone and donors will stop seeing it.",
                            "\u09b8\u09ac\u09be\u09b0 \u0995\u09be\u099b \u09a5\u09c7\u0995\u09c7 \u09b8\u09b0\u09c7 \u09af\u09be\u09ac\u09c7, \u09a1\u09cb\u09a8\u09be\u09b0\u09b0\u09be \u0986\u09b0 \u09a6\u09c7\u0996\u09ac\u09c7\u09a8 \u09a8\u09be\u0964",
                        )
                        else -> tr(
                            "It will be removed from your list. This can't be undone.",
                            "\u0986\u09aa\u09a8\u09be\u09b0 \u09a4\u09be\u09b2\u09bf\u0995\u09be \u09a5\u09c7\u0995\u09c7 \u09ae\u09c1\u099b\u09c7 \u09af\u09be\u09ac\u09c7\u0964 \u0986\u09b0 \u09ab\u09c7\u09b0\u09be\u09a8\u09cb \u09af\u09be\u09ac\u09c7 \u09a8\u09be\u0964",
                        )
                    },
                )
            },
        )
    }
}
