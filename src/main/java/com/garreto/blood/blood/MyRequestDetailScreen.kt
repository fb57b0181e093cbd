/*
 * Shows one blood request owned by the viewer together with its donor responses, and hosts the
 * edit, close, delete and donor-removal flows for it. All screen state lives in remembered vars
 * inside the composable. The LaunchedEffect keyed on `reload` fetches the request and its
 * responses, and every mutation bumps `reload` so the data is fetched again afterwards. Most
 * mutations go through the local `act` helper, which toggles `busy` and reports failures in the
 * error overlay. The delete and donor-removal confirms launch their own coroutines instead, and
 * the delete confirm leaves through `onDone` rather than reloading. While `showEdit` is on, the
 * editor replaces the whole screen through an early return.
 */
package com.garreto.blood.blood

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.DonorResponse
import com.garreto.blood.core.data.RequestRepository
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * "My Request" detail screen.
 */
@Composable
fun MyRequestDetailScreen(
    requestId: String,
    onBack: () -> Unit,
    onDone: (String) -> Unit = { onBack() },
) {
    // The context is read once per composition and passed to `viewerContext` and `actorRole`.
    val ctx = LocalContext.current
    // Coroutines launched here are tied to this composition, so pending mutations are cancelled if
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    // A counter whose only job is to act as the LaunchedEffect key. Any increment, from 0 to 1 for
    // example, restarts the load.
    var reload by remember { mutableIntStateOf(0) }
    // Starts as true so the first frame shows "Loading…" rather than "Request not found", because
    // `request` is still null then.
    var loading by remember { mutableStateOf(true) }
    // While true, the Edit and Delete buttons, the public toggle and the footer actions are
    // disabled, so a second mutation can't start mid-flight.
    var busy by remember { mutableStateOf(false) }
    // Shown as a bottom overlay. It is cleared at the start of every load and every `act` call,
    // and also when the user taps Dismiss.
    var error by remember { mutableStateOf<String?>(null) }
    // Stays null both before the first load and when the repository returns no request. Both cases
    // render "Request not found" once loading ends.
    var request by remember { mutableStateOf<BloodRequest?>(null) }
    // May hold copies with `donorPhone` blanked, so anything that reads phones from this list sees
    // the masked values.
    var responses by remember { mutableStateOf<List<DonorResponse>>(emptyList()) }

    // While true, the editor replaces the entire screen.
    var showEdit by remember { mutableStateOf(false) }
    var showClose by remember { mutableStateOf(false) }
    var showCancel by remember { mutableStateOf(false) }
    // Holds the response whose removal is being confirmed. A non-null value is what opens the
    // dialog.
    var showRemove by remember { mutableStateOf<DonorResponse?>(null) }
    // Unlike `error`, this is not reset by a reload. It stays until the user taps OK or another
    // message replaces it.
    var successMsg by remember { mutableStateOf<String?>(null) }

    // Runs a suspend mutation with `busy` set. `reload` is incremented only if the block returns
    // normally, so a failed mutation leaves the shown data as it was and only sets `error`.
    fun act(block: suspend () -> Unit) {
        scope.launch {
            busy = true; error = null
            try { block(); reload++ } catch (t: Throwable) {
                // Plain cancellation is rethrown so coroutine cancellation still propagates.
                // TimeoutCancellationException is a subclass of CancellationException, so it is
                // carved out here to be reported as an ordinary failure.
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
                // The localized fallback text is passed to `userText` along with the caught
                // throwable.
                error = t.userText(tr("Something went wrong", "\u0995\u09bf\u099b\u09c1 \u098f\u0995\u099f\u09be \u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7"))
            }
            // This line is skipped when a cancellation is rethrown, which only happens as the
            // coroutine is being torn down.
            busy = false
        }
    }

    // Runs once with key 0 and again on every change to `reload`. A change during an in-flight
    // load cancels the old run before starting the new one.
    LaunchedEffect(reload) {
        loading = true; error = null
        // The request and its responses are fetched one after the other, and a failure of either
        // one fails the whole load.
        val result = try {
            val r = RequestRepository.get(requestId)
            val rs = RequestRepository.responses(requestId)
            Result.success(r to rs)
        } catch (t: Throwable) {
            // Uses the same cancellation rule as `act`: timeouts become a load failure, and other
            // cancellations propagate.
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            Result.failure(t)
        }
        // On failure the throwable is discarded for a fixed message, and the previously loaded
        // `request` and `responses` are kept.
        result.onSuccess { (r, rs) ->
            request = r
            // Donor phones are blanked while the request doesn't allow them to be seen.
            responses = if (r != null && !r.phonesVisible()) rs.map { it.copy(donorPhone = "") } else rs
        }.onFailure { error = tr("Couldn't load", "\u09b2\u09cb\u09a1 \u09b9\u09af\u09bc\u09a8\u09bf") }
        // Reached on both success and failure. A run cancelled by a newer reload never gets here,
        // but the new run sets `loading` again anyway.
        loading = false
    }

    // Enabled only while editing, so system back closes the editor instead of reaching whatever
    // handles back for the screen itself.
    BackHandler(enabled = showEdit) { showEdit = false }

    // The editor needs a loaded request. If `request` is null, the flag stays set but the normal
    // screen renders.
    if (showEdit && request != null) {
        // `onSaved` receives a count. For example, n = 3 yields "Saved. 3 donor(s) were
        // notified.", while n = 0 yields plain "Saved.". Either way a reload follows.
        EditRequestScreen(
            request = request!!,
            onSaved = { n ->
                showEdit = false
                successMsg = if (n > 0) tr(
                    "Saved. ${num(n)} donor(s) were notified.",
                    "\u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 \u09b0\u09be\u099c\u09bf \u09a5\u09be\u0995\u09be ${num(n)} \u099c\u09a8 \u09a1\u09cb\u09a8\u09be\u09b0\u0995\u09c7 \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964",
                )
                else tr("Saved.", "\u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964")
                reload++
            },
            onDismiss = { showEdit = false },
        )
        // Returning here skips the Scaffold and the close and delete dialogs for this composition.
        // Their remembered flags survive until editing ends.
        return
    }

    Scaffold(
        topBar = {
            WiseHeaderBar(
                title = tr("My Blood Request", "আমার ব্লাড রিকোয়েস্ট"),
                onBack = onBack,
                actions = {
                    IconButton(onClick = { showEdit = true }, enabled = request != null && !busy) {
                        // Both header buttons stay disabled until a request is loaded and while a
                        // mutation runs.
                        Icon(Icons.Default.Edit, "Edit", tint = Wc.textDim)
                    }
                    IconButton(onClick = { showCancel = true }, enabled = request != null && !busy) {
                        // The Delete icon opens the delete confirm (`showCancel`), not the close
                        // flow.
                        Icon(Icons.Default.Delete, "Delete", tint = Wc.textDim)
                    }
                },
            )
        },
    ) { padding ->
        val viewer = viewerContext(ctx)
        // A local copy of the state value, so the lambdas below see a stable, smart-cast request.
        val r = request
        // Recomputed on every recomposition from the current request, viewer and responses. It is
        // null exactly when `r` is null.
        val vm = r?.let { MyRequestUi.viewModel(it, viewer, responses) }
        Column(Modifier.fillMaxSize().padding(padding)) {
            when {
                // Loading takes precedence. During any reload the whole body, including the
                // donor-removal dialog, is replaced by the loading text.
                loading -> Centered(tr("Loading…", "লোড হচ্ছে…"))
                r == null || vm == null -> Centered(tr("Request not found", "রিকোয়েস্ট পাওয়া যায়নি"))
                else -> {
                    // The form, status card, donor rail, toggle and footer all sit in one
                    // scrolling column.
                    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                        // Past-dated requests are not actionable; explain why instead of
                        // showing a screen full of disabled controls.
                        if (r.isDimmed) {
                            Column(
                                Modifier.fillMaxWidth()
                                    .padding(horizontal = 14.dp, vertical = 8.dp)
                                    .border(1.dp, Wc.gold.copy(alpha = 0.5f), RoundedCornerShape(12.dp))
                                    .padding(14.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                Text(
                                    tr("This request is outdated", "এই রিকোয়েস্টটির সময় শেষ হয়ে গেছে"),
                                    color = Wc.gold, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold,
                                )
                                Text(
                                    tr("It can't be opened or acted on — it stays visible in your dashboard only to show your donation history.", "এটি খোলা বা আর কোনো কাজ করা যাবে না — শুধু আপনার রক্তদানের ইতিহাস বোঝাতে ড্যাশবোর্ডে রাখা হয়েছে।"),
                                    color = Wc.textDim, fontSize = 11.5.sp,
                                )
                            }
                        }
                        // The request is rendered through the shared form sheet in VIEW mode, with
                        // the viewer and actor role passed along.
                        RequestFormSheet(
                            mode = RequestFormMode.VIEW,
                            existingData = r,
                            viewerForDetail = viewer,
                            actorRole = actorRole(ctx),
                        )
                        // Status narrative
                        Column(
                            Modifier.padding(horizontal = 14.dp, vertical = 8.dp).fillMaxWidth()
                                .border(1.dp, Wc.hairline, RoundedCornerShape(14.dp))
                                .padding(14.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            // The headline and body both come from the derived `vm`, so status
                            // wording follows whatever `MyRequestUi.viewModel` computed.
                            Text(vm.statusHeadline, color = Wc.text, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
                            Text(vm.statusBody, color = Wc.textDim, fontSize = 11.5.sp)
                        }

                        // Requestor call setup (on my own request, when there are agreed donors)
                        if (vm.isRequestor && vm.showRequestorCallSetup && (r.status == RequestStatus.OPEN || r.status == RequestStatus.READY_FOR_DONATION)) {
                            // Appears only when `vm` marks the viewer as requestor and enables
                            // call setup, and only while the status is OPEN or READY_FOR_DONATION.
                            RequestorCallSetupCard()
                        }

                        if (vm.showObligationBanner) ObligationPendingBanner()

                        // Donor rail
                        if (vm.showDonorRail) {
                            // `onRemove` only stores the chosen response. The actual removal waits
                            // for the confirm dialog.
                            DonorRail(vm.willingRail, vm.phonesVisible, vm.canCloseBag, onRemove = { showRemove = it })
                        }

                        // Public toggle (admin / actor on own request)
                        if (vm.canReopen || vm.isRequestor) {
                            // The row is shown to viewers who can reopen or who are the requestor,
                            // but whether it responds is decided separately by
                            // `canToggleVisibility`. Switching it on writes OPEN and switching it
                            // off writes CLOSED, through `act`.
                            PublicToggleRow(
                                isOpen = vm.isPublicOpen,
                                enabled = vm.canToggleVisibility && !busy,
                                onChange = { wantOpen ->
                                    act { RequestRepository.setStatus(r.id, if (wantOpen) RequestStatus.OPEN else RequestStatus.CLOSED) }
                                },
                            )
                        }

                        // Action footer (scrolls with content)
                        ActionFooter(
                            actions = vm.popAction != null && vm.actions.contains(MyRequestAction.DELETE_REQUEST) ||
                                (vm.showFooter),
                            vm = vm,
                            popAction = vm.popAction,
                            isOpen = vm.isPublicOpen,
                            deleteAction = vm.deleteAction,
                            revokePopAction = vm.revokePopAction,
                            busy = busy,
                            onClose = { rid ->
                                if (rid == r.id) {
                                    // Close Request → 3-phase modal
                                    showClose = true
                                }
                            },
                            onRevokePop = {
                                act {
                                    // Runs inside `act`, so a successful call triggers a reload
                                    // and a thrown error leaves the message below unset.
                                    RequestRepository.setPaymentProof(r.id, "rejected")
                                    successMsg = tr("POP revoked. The claim invitation has been cancelled.", "POP বাতিল করা হয়েছে। ক্লেইম আমন্ত্রণ বাতিল করা হয়েছে।")
                                }
                            },
                            onRepost = {
                                act {
                                    // The whole request object is passed here, unlike the other
                                    // repository calls, which take only the id.
                                    RequestRepository.rePostRequest(r)
                                    successMsg = tr("Reposted — donors have been notified again.", "আবার পোস্ট করা হয়েছে — ডোনাররা আবার নোটিশ পেয়েছেন।")
                                }
                            },
                        )
                    }

                    // Donor removal confirm
                    showRemove?.let { resp ->
                        AlertDialog(
                            onDismissRequest = { showRemove = null },
                            confirmButton = {
                                TextButton(onClick = {
                                    showRemove = null
                                    scope.launch {
                                        // Removal is keyed by donor name. The message only shows
                                        // on success; a failure shows the error overlay instead.
                                        runCatching { RequestRepository.removeResponse(r.id, resp.donorName) }
                                            .onSuccess { successMsg = tr("Removed ${resp.donorName}.", "${resp.donorName}-কে সরানো হয়েছে।") }
                                            .onFailure { error = it.userText(tr("Something went wrong", "\u0995\u09bf\u099b\u09c1 \u098f\u0995\u099f\u09be \u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7")) }
                                        // Placed after both outcomes, so the list reloads even
                                        // when removal failed, unlike `act`. `busy` is never set
                                        // here, so other controls stay enabled during the call.
                                        reload++
                                    }
                                }) { Text(tr("Remove", "সরান"), color = Wc.red, fontWeight = FontWeight.Bold) }
                            },
                            dismissButton = { TextButton(onClick = { showRemove = null }) { Text(tr("Cancel", "বাতিল"), color = Wc.textDim) } },
                            title = { Text(tr("Remove ${resp.donorName}?", "${resp.donorName}-কে সরান?"), fontWeight = FontWeight.Bold, color = Wc.text) },
                            text = {
                                Text(
                                    tr(
                                        "They won't be notified.",
                                        "তাকে কোনো নোটিশ পাঠানো হবে না।",
                                    ),
                                )
                            },
                        )
                    }
                }
            }
        }

        // Success toast as an overlay card (not an inline composable that shifts the scroll region).
        successMsg?.let { msg ->
            Box(Modifier.fillMaxSize()) {
                // The overlay is drawn after the content column in the same Scaffold slot, so it
                // floats over the bottom of the content instead of shifting it.
                Row(
                    Modifier.align(Alignment.BottomCenter).padding(14.dp).fillMaxWidth()
                        .background(Wc.greenTint, RoundedCornerShape(12.dp))
                        .border(1.dp, Wc.green.copy(alpha = 0.5f), RoundedCornerShape(12.dp))
                        .padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon is decorative, so its content description is null.
                    Icon(Icons.Default.CheckCircle, null, tint = Wc.green, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(8.dp))
                    // The weight lets a long message wrap while keeping the OK button on screen.
                    Text(msg, color = Wc.text, fontSize = 11.5.sp, modifier = Modifier.weight(1f))
                    TextButton(onClick = { successMsg = null }) { Text(tr("OK", "ওকে"), color = Wc.red) }
                }
            }
        }
        // Composed after the success card at the same bottom position, so when both are set the
        // error card covers the success card.
        error?.let { msg ->
            Box(Modifier.fillMaxSize()) {
                Row(
                    Modifier.align(Alignment.BottomCenter).padding(14.dp).fillMaxWidth()
                        .background(Wc.gold.copy(alpha = 0.15f), RoundedCornerShape(12.dp))
                        .border(1.dp, Wc.gold.copy(alpha = 0.5f), RoundedCornerShape(12.dp))
                        .padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(msg, color = Wc.text, fontSize = 11.5.sp, modifier = Modifier.weight(1f))
                    // Dismissing only clears `error`. It does not trigger a reload.
                    TextButton(onClick = { error = null }) { Text(tr("Dismiss", "বাতিল"), color = Wc.red) }
                }
            }
        }
    }

    // Close Request 3-phase modal
    if (showClose) {
        // Falls back to 1 bag needed and 0 received if `request` is null. These dialogs sit
        // outside the Scaffold body, so they can show even while loading.
        val needed = request?.bags ?: 1
        val alreadyReceived = request?.bagsReceived ?: 0
        // Arguments are positional: id, bags needed, current responses, a dismiss callback, a
        // confirm callback taking the chosen responses and the received count, and bags already
        // received.
        CloseRequestDialog(
            requestId,
            needed,
            responses,
            { showClose = false },
            { chosen, received ->
                showClose = false
                // The dialog is hidden before the close call starts, and a successful close
                // reloads the screen through `act`.
                act { RequestRepository.closeRequest(requestId, chosen, received) }
            },
            alreadyReceived,
        )
    }

    // Delete/Cancel confirm
    if (showCancel) {
        // Counts as active only when a request is loaded and its `isActive` is true.
        val active = request?.isActive == true
        // Counts the responses kept by `willing`. This count feeds the confirm text below.
        val agreed = willing(responses).size
        AlertDialog(
            onDismissRequest = { showCancel = false },
            confirmButton = {
                TextButton(onClick = {
                    showCancel = false
                    scope.launch {
                        // Handled without `act` because success leaves the screen through `onDone`
                        // rather than reloading. `error` is not cleared first, so an older message
                        // can stay visible.
                        busy = true
                        runCatching { RequestRepository.cancelRequest(requestId) }
                            .onSuccess { onDone(requestId) }
                            .onFailure { error = it.userText(tr("Something went wrong", "\u0995\u09bf\u099b\u09c1 \u098f\u0995\u099f\u09be \u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7")) }
                        busy = false
                    }
                }) { Text(tr("Delete", "মুছুন"), color = Wc.red, fontWeight = FontWeight.Bold) }
            },
            dismissButton = { TextButton(onClick = { showCancel = false }) { Text(tr("Cancel", "বাতিল"), color = Wc.textDim) } },
            title = { Text(tr("Delete request?", "রিকোয়েস্ট মুছবেন?"), fontWeight = FontWeight.Bold, color = Wc.text) },
            text = {
                Text(
                    when {
                        // Picks the message in order. An active request with 2 agreed donors gets
                        // the "2 donor(s) who agreed" text. An active request with none gets the
                        // "stop seeing it" text. An inactive request always gets the "removed from
                        // your list" text, whatever the count.
                        active && agreed > 0 -> tr(
                            "It will be removed for everyone. The ${num(agreed)} donor(s) who agreed will be told they don't need to come.",
                            "\u09b8\u09ac\u09be\u09b0 \u0995\u09be\u099b \u09a5\u09c7\u0995\u09c7 \u09b8\u09b0\u09c7 \u09af\u09be\u09ac\u09c7\u0964 \u09b0\u09be\u099c\u09bf \u09b9\u0993\u09af\u09bc\u09be ${num(agreed)} \u099c\u09a8 \u09a1\u09cb\u09a8\u09be\u09b0\u0995\u09c7 \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09b9\u09ac\u09c7 \u09af\u09c7 \u0986\u09b0 \u0986\u09b8\u09be\u09b0 \u09a6\u09b0\u0995\u09be\u09b0 \u09a8\u09c7\u0987\u0964",
                        )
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
