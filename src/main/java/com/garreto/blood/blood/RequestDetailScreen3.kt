/*
 * Shows one blood request to a possible donor and lets them respond, mark a donation, cancel,
 * share or report it. RequestDetailScreen creates every state holder, loads the request, the
 * viewer's own response and, once that response is accepted, the requester's contact in an effect
 * keyed on a reload counter. It passes those same holders to RequestDetailScreen3, which draws the
 * body inside the Scaffold. Every action follows the same order: set busy, clear the error, run
 * the suspend call, bump the reload counter on success so the effect fetches again, then clear
 * busy. The checklist and report dialogs sit outside the body and are driven by shared boolean
 * flags.
 */
package com.garreto.blood.blood

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.BloodCompat
import com.garreto.blood.core.BloodComponent
import com.garreto.blood.core.Geo
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.DonorResponse
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.Disclaimer
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.ProcessingCard
import com.garreto.blood.core.ui.RequestInfo
import com.garreto.blood.core.ui.TextButton
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.RequestRepository
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Draws the scrolling body from state that RequestDetailScreen owns; it creates none of its own.
 * Writes made here to busy, error, info, checklist and reload state are the same objects the
 * parent's effect and dialogs read. A write to the reload counter therefore re-runs the parent's
 * load, and a write to the checklist flag opens the parent's dialog. The profile is the parent's
 * local copy, so it reflects the last change a response made.
 */
internal class RequestDetailScreen3(private val profile: Profile, private val uid: String?, private val onProfileChanged: (Profile?) -> Unit, private val onOpenMine: (String) -> Unit, private val scope: kotlinx.coroutines.CoroutineScope, private val requestState: MutableState<BloodRequest?>, private val loadingState: MutableState<Boolean>, private val errorMsgState: MutableState<String?>, private val myResponseState: MutableState<DonorResponse?>, private val context: Context, private val busyState: MutableState<Boolean>, private val showChecklistState: MutableState<Boolean>, private val contactState: MutableState<Pair<String, String>?>, private val reloadState: MutableIntState, private val infoMsgState: MutableState<String?>) {
    @Composable
    operator fun invoke(p: PaddingValues) {
        // Reading the values here subscribes this composition, so every later load or action
        // redraws the body.
        val request = requestState.value
        val myResponse = myResponseState.value
        Column(
            modifier = Modifier.fillMaxSize().padding(p).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            val r: BloodRequest? = request
            val resp: DonorResponse? = myResponse
            // False whenever no request is loaded; otherwise BloodCompat decides from the donor's
            // group, the patient's group and the requested component.
            val canGive = r!=null && BloodCompat.canDonate(profile.bloodGroup, r.patientGroup, r.component)
            // takeIf yields lat only when a request exists and lng is set, and the let then runs
            // only if lat itself is non-null. So km stays null when either coordinate is missing
            // or nothing is loaded.
            val km = profile.lat.takeIf { r!=null && profile.lng!=null }
                ?.let { Geo.distanceKm(profile.lat!!, profile.lng!!, r!!.lat, r.lng) }
            // Null when no request is loaded. Otherwise it is the rule check against the wait days
            // for this component and gender, and a non-null text later blocks the respond button
            // and is shown instead.
            val reason = r?.let { Rules.notEligibleReason(profile, BloodComponent.waitDays(r.component, profile.gender)) }
            // The spinner appears only while nothing has loaded yet; during a reload the previous
            // request stays on screen.
            if (loadingState.value && r == null) {
                LoadingBox()
            } else if (r == null && errorMsgState.value != null) {
                ErrorText(errorMsgState.value)
            } else if (r == null) {
                // Reached when loading finished without an error but returned no request.
                SmallNote(ReachText.notActive())
            } else {
                // This applies only to an accepted response on a request that is still active.
                if (resp?.status == "accepted" && r.isActive) {
                    ProcessingCard(r, null)
                    // Keyed on the request id, so addProfileCommitment runs once per request while
                    // this branch stays composed. It is cancelled when the status leaves the
                    // branch and runs again if the branch returns.
                    LaunchedEffect(r.id) {
                        addProfileCommitment(uid, profile, r, onProfileChanged)
                    }
                }
                RequestInfo(r, km)

                // The share card is shown only on active requests that the viewer did not post.
                if (r.isActive && r.requesterUid != uid) {
                    // The card is highlighted only while nobody has accepted and the request is
                    // unfulfilled. For example, acceptedCount 0 with fulfilled false gives the
                    // secondary container colors; acceptedCount 2 gives the plain surface colors.
                    val well = r.acceptedCount == 0 && !r.fulfilled
                    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = if (well) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surfaceContainerLow)) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            Text(ReachText.title(r.acceptedCount, r.fulfilled), fontWeight = FontWeight.SemiBold, color = if (well) MaterialTheme.colorScheme.onSecondaryContainer else MaterialTheme.colorScheme.onSurface)
                            if (r.fulfilled) {
                                Text(ReachText.SHARED_FULFILLED, color = if (well) MaterialTheme.colorScheme.onSecondaryContainer else MaterialTheme.colorScheme.onSurface)
                            } else {
                                Text(ReachText.SHARED_BODY, color = if (well) MaterialTheme.colorScheme.onSecondaryContainer else MaterialTheme.colorScheme.onSurface)
                            }
                            // Option 0 is the same option the personal-share button further down
                            // passes.
                            Button(onClick = { ShareUtil.shareRequestOption(context, r, 0) }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = if (well) MaterialTheme.colorScheme.onSecondaryContainer else MaterialTheme.colorScheme.primary, contentColor = if (well) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.onPrimary)) {
                                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                                    Icon(painterResource(R.drawable.ic_share), contentDescription = null)
                                    Spacer(Modifier.width(8.dp))
                                    Text(ReachText.SHARE)
                                }
                            }
                        }
                    }
                }

                // The first matching branch wins, so the requester only ever sees the link to
                // their own request. The click lambda is remembered against onOpenMine and r, so
                // it picks up a newly loaded request.
                if (r.requesterUid == uid) {
                    Button(onClick = remember(onOpenMine, r) { { onOpenMine(r.id) } }, modifier = Modifier.fillMaxWidth()) { Text("My request") }
                } else if (resp == null && !r.isActive) {
                    SmallNote(ReachText.notActive())
                } else if (resp == null && !profile.isDonor()) {
                    // Remembered without keys, because the lambda captures nothing that changes
                    // between compositions.
                    Button(onClick = remember {
                        {
                            LoginGate.require(tr("Add your donor details to respond", "সাড়া দিতে রক্তদাতার তথ্য দিন"), true) { }
                        }
                    }, modifier = Modifier.fillMaxWidth()) { Text("Become a donor") }
                    SmallNote(tr("You can still share this request.", "চাইলে রিকোয়েস্টটা পরিচিতদের পাঠাতে পারেন।"))
                } else if (resp == null && !canGive) {
                    SmallNote(tr(
                        "Your group (${profile.bloodGroup}) can't give ${BloodComponent.label(r!!.component).lowercase(Locale.ROOT)} to ${r!!.patientGroup}. You can share it with others.",
                        "আপনার গ্রুপ (${profile.bloodGroup}) থেকে ${r!!.patientGroup} রোগীকে ${BloodComponent.label(r!!.component)} দেওয়া যায় না। পরিচিতদের জানাতে পারেন।"
                    ))
                } else if (resp == null && reason != null) {
                    // The viewer is compatible but currently ineligible, so the rule text is shown
                    // instead of a button.
                    SmallNote(reason)
                } else if (resp == null) {
                    // The button needs a signed-in uid and no running action. It only opens the
                    // parent's checklist dialog, and the response is sent from there.
                    Button(onClick = remember { { showChecklistState.value = true } }, modifier = Modifier.fillMaxWidth(), enabled = !busyState.value && uid != null) {
                        val busy = busyState.value
                        Text(if (busy) "…" else tr("I'm eligible — I'll donate", "আমি যোগ্য — আমি রক্ত দেব"))
                    }
                    SmallNote(tr("Your name and number are shown to the requester only after you say yes, and stop showing 7 days after the request ends.", "আপনি রাজি হলে তবেই রক্তপ্রার্থী আপনার নাম ও নম্বর দেখবেন। রিকোয়েস্ট বন্ধের ৭ দিন পর আর দেখাবেন না।"))
                } else if (resp.status == "accepted" && !r.isActive) {
                    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh)) {
                        Column(Modifier.padding(16.dp)) {
                            Text(ReachText.DONATION_DONE_BODY, fontWeight = FontWeight.SemiBold)
                        }
                    }
                    // The first value of the pair is a display name and the second is a phone
                    // number. The card is hidden when the number is blank, and a blank name falls
                    // back to a generic label.
                    val contact = contactState.value
                    if (contact != null && contact.second.isNotBlank()) {
                        Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer)) {
                            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                Text(contact.first.ifBlank { tr("Requester", "রক্তপ্রার্থী") }, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onTertiaryContainer)
                                val context2 = LocalContext.current
                                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                                    Button(onClick = { ShareUtil.dial(context2, contact.second) }, modifier = Modifier.weight(1f)) {
                                        Icon(painterResource(R.drawable.ic_phone), contentDescription = null, modifier = Modifier.size(18.dp))
                                        Spacer(Modifier.width(8.dp))
                                        Text(ReachText.CALL_BUTTON)
                                    }
                                    Button(onClick = { ShareUtil.sms(context2, contact.second, null) }, modifier = Modifier.weight(1f)) {
                                        Icon(painterResource(R.drawable.ic_sms), contentDescription = null, modifier = Modifier.size(18.dp))
                                        Spacer(Modifier.width(8.dp))
                                        Text(ReachText.MESSAGE_BUTTON)
                                    }
                                }
                            }
                        }
                    }
                    // Once the donor has marked the donation, the button gives way to a note.
                    if (resp.donorMarked) {
                        SmallNote(donorMarkedText())
                    } else {
                        // The lambda is keyed on the values it captures that can change; the state
                        // holders are fields of this class. A failure stores its localizedMessage,
                        // a success bumps reload so the parent fetches the new status, and busy is
                        // cleared after either outcome.
                        OutlinedButton(onClick = remember(scope, r, uid, onProfileChanged) { {
                            // Runs the action with the busy/error state and reloads on success.
                            scope.launch {
                                busyState.value = true
                                errorMsgState.value = null
                                runCatching {
                                    donateRequest(r, uid, onProfileChanged)
                                }.onSuccess {
                                    reloadState.intValue++
                                }.onFailure { errorMsgState.value = it.localizedMessage }
                                busyState.value = false
                            }
                        } }, modifier = Modifier.fillMaxWidth(), enabled = !busyState.value) {
                            val busy = busyState.value
                            Text(if (busy) "…" else tr("I donated", "আমি রক্ত দিয়েছি"))
                        }
                    }
                } else if (resp.status == "accepted") {
                    // The checks run in order: confirmed is tested first, so a confirmed donor on
                    // a fulfilled request still gets the check icon. Fulfilled comes next, and
                    // anything else shows waiting.
                    val (icon, msg) = if (resp.confirmed) {
                        R.drawable.ic_check_circle to tr("The requester confirmed you. Please go to the hospital on time.", "রক্তপ্রার্থী আপনাকে নিশ্চিত করেছেন। সময়মতো হাসপাতালে যান।")
                    } else if (r.fulfilled) {
                        R.drawable.ic_info to tr("Enough donors are confirmed for now. Thank you! You'll be told if you're needed.", "আপাতত যথেষ্ট ডোনার নিশ্চিত হয়েছেন। ধন্যবাদ! দরকার হলে জানানো হবে।")
                    } else {
                        R.drawable.ic_schedule to tr("Waiting for the requester to confirm you.", "রক্তপ্রার্থী আপনাকে নিশ্চিত করার অপেক্ষায়।")
                    }
                    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = if (resp.confirmed) MaterialTheme.colorScheme.tertiaryContainer else MaterialTheme.colorScheme.surfaceContainerHigh)) {
                        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(painterResource(icon), contentDescription = null)
                            Spacer(Modifier.width(10.dp))
                            Text(msg)
                        }
                    }
                    // Having said yes, the donor reaches the requester from here.
                    Card(Modifier.fillMaxWidth()) { ContactRequesterContent(r, contactState) }
                    // This card asks the accepted donor to spread the request further.
                    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer)) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            Text(ReachText.GATHERING_HEADLINE, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onTertiaryContainer)
                            Text(ReachText.GATHERING_SHARE_BODY, color = MaterialTheme.colorScheme.onTertiaryContainer)
                            val context = LocalContext.current
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                                // Option 0 backs the personal-share button and option 1 the
                                // public-share button.
                                Button(onClick = { ShareUtil.shareRequestOption(context, r, 0) }, modifier = Modifier.weight(1f)) {
                                    Icon(painterResource(R.drawable.ic_person_share), contentDescription = null, modifier = Modifier.size(18.dp))
                                    Spacer(Modifier.width(8.dp))
                                    Text(ReachText.SHARE_PERSONAL)
                                }
                                Button(onClick = { ShareUtil.shareRequestOption(context, r, 1) }, modifier = Modifier.weight(1f)) {
                                    Icon(painterResource(R.drawable.ic_share), contentDescription = null, modifier = Modifier.size(18.dp))
                                    Spacer(Modifier.width(8.dp))
                                    Text(ReachText.SHARE_PUBLIC)
                                }
                            }
                        }
                    }
                    if (resp.donorMarked) {
                        SmallNote(donorMarkedText())
                    } else {
                        // The steps are the same as the ended-request button above: busy, clear
                        // the error, donate, reload on success, then clear busy.
                        Button(onClick = remember(scope, r, uid, onProfileChanged) { {
                            scope.launch {
                                busyState.value = true
                                errorMsgState.value = null
                                runCatching {
                                    donateRequest(r, uid, onProfileChanged)
                                }.onSuccess {
                                    reloadState.intValue++
                                }.onFailure { errorMsgState.value = it.localizedMessage }
                                busyState.value = false
                            }
                        } }, modifier = Modifier.fillMaxWidth(), enabled = !busyState.value) {
                            Text(if (busyState.value) "…" else tr("I donated", "আমি রক্ত দিয়েছি"))
                        }
                    }
                    // A slot can be freed only until the donor has marked the donation.
                    if (!resp.donorMarked) {
                        TextButton(onClick = remember(scope, r, uid, onProfileChanged, profile) { {
                            scope.launch {
                                busyState.value = true
                                errorMsgState.value = null
                                runCatching {
                                    // This passes the enclosing Column's scope and the info state
                                    // so cancelCommitment can post an info message. Its failure
                                    // lands in the error text like the other actions.
                                    cancelCommitment(r, this@Column, onProfileChanged, profile, uid, infoMsgState)
                                }.onSuccess {
                                    reloadState.intValue++
                                }.onFailure { errorMsgState.value = it.localizedMessage }
                                busyState.value = false
                            }
                        } }, modifier = Modifier.fillMaxWidth(), enabled = !busyState.value) { Text(tr("Didn't get to it — free up my slot", "যেতে পারছি না — আমার জায়গা ছেড়ে দিন")) }
                    }
                } else if (resp.status == "donated") {
                    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer)) {
                        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(painterResource(R.drawable.ic_check_circle), contentDescription = null, tint = MaterialTheme.colorScheme.onTertiaryContainer)
                            Spacer(Modifier.width(10.dp))
                            Text(tr("Thank you — marked as donated. This was a post-hoc confirmation: no acceptance date, and nothing edited, so your donation spacing is untouched.", "ধন্যবাদ — ডোনেট করেছেন বলে চিহ্নিত হয়েছে। এটা পরবর্তী নিশ্চিতকরণ: কোনো গ্রহণের তারিখ বা রেকর্ড বদলায়নি, তাই আপনার ডোনেশনের ব্যবধান অক্ষত আছে।"), color = MaterialTheme.colorScheme.onTertiaryContainer)
                        }
                    }
                } else if (resp.status == "declined") {
                    SmallNote(tr("The requester no longer needs you for this request — you don't need to go. Thank you!", "রক্তপ্রার্থী এই রিকোয়েস্টে আপনাকে আর রাখেননি, আপনাকে যেতে হবে না। ধন্যবাদ!"))
                } else {
                    SmallNote(tr("You cancelled for this request.", "আপনি এই রিকোয়েস্টে রক্ত দেওয়া বাতিল করেছেন।"))
                    // Offering to donate again passes the same checks as a first response (active
                    // request, compatible group, no rule reason) and goes through the checklist
                    // dialog.
                    if (r.isActive && canGive && reason == null) {
                        OutlinedButton(onClick = remember { { showChecklistState.value = true } }, modifier = Modifier.fillMaxWidth(), enabled = !busyState.value) {
                            Text(tr("I can still donate", "আমি এখনও রক্ত দিতে পারি"))
                        }
                    }
                }

                // The error and info texts sit below every branch of a loaded request.
                ErrorText(errorMsgState.value)
                InfoText(infoMsgState.value)
                Disclaimer()
            }
        }
    }
}

/**
 * One blood request seen by a possible donor: respond after a short check, see the requester's
 * contact once accepted, mark the donation, share or report. [onProfileChanged] gets the profile
 * after a response changes it; [onOpenMine] opens the viewer's own request.
 */
@Composable
fun RequestDetailScreen(
    requestId: String,
    profile: Profile,
    onBack: () -> Unit,
    onProfileChanged: (Profile?) -> Unit = {},
    onOpenMine: (String) -> Unit = {},
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // This is read on each composition and may be null. The load skips the response lookup and the
    // respond button stays disabled while it is null.
    val uid = AuthRepository.currentUid
    // The screen keeps the profile as the last response changed it.
    var me by remember(profile) { mutableStateOf(profile) }
    // The local copy is replaced only by a non-null profile, but every value, null included, is
    // forwarded to the caller.
    val changed: (Profile?) -> Unit = { p -> if (p != null) me = p; onProfileChanged(p) }
    // These holders are created once and handed to both the body and the dialogs, which is how
    // they share state.
    val request = remember { mutableStateOf<BloodRequest?>(null) }
    val loading = remember { mutableStateOf(true) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val myResponse = remember { mutableStateOf<DonorResponse?>(null) }
    val busy = remember { mutableStateOf(false) }
    val showChecklist = remember { mutableStateOf(false) }
    val contact = remember { mutableStateOf<Pair<String, String>?>(null) }
    // This counter is bumped after each successful action; each new value restarts the load effect
    // below.
    val reload = remember { mutableIntStateOf(0) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    // This flag is passed to the top bar and opens the report dialog below.
    val confirmReport = remember { mutableStateOf(false) }

    // Keyed on reload: the request, the viewer's own response and, once they have said yes, the
    // requester's contact.
    LaunchedEffect(reload.intValue) {
        // Each run shows the spinner only if no request is already loaded, as the body checks both
        // values.
        loading.value = true
        try {
            request.value = RequestRepository.get(requestId)
            // The response is looked up by the profile's phone, and only when a uid exists.
            val resp = if (uid != null) RequestRepository.myResponse(requestId, me.phone) else null
            myResponse.value = resp
            // The contact is fetched only for an accepted response, matching the body, which shows
            // contact cards only for accepted responses.
            if (resp?.status == "accepted") contact.value = RequestRepository.requesterContact(requestId)
        } catch (t: Throwable) {
            // TimeoutCancellationException is a subclass of CancellationException, so it is
            // excluded explicitly and shown as an error. Other cancellations are rethrown so the
            // effect stops when its key changes or it leaves composition.
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            errorMsg.value = t.userText(tr("Couldn't load", "লোড হয়নি"))
        }
        // This is reached after a success or a handled error, but not when a cancellation was
        // rethrown.
        loading.value = false
    }

    Scaffold(
        topBar = { RequestDetailTopBar(onBack, context, uid, request, confirmReport) },
    ) { p ->
        RequestDetailScreen3(
            me, uid, changed, onOpenMine, scope, request, loading, errorMsg, myResponse, context, busy,
            showChecklist, contact, reload, infoMsg,
        )(p)
    }

    val r = request.value
    // The dialog needs a loaded request because its text uses the hospital and the needed-by time.
    if (showChecklist.value && r != null) {
        AlertDialog(
            onDismissRequest = { showChecklist.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showChecklist.value = false
                    scope.launch {
                        busy.value = true
                        errorMsg.value = null
                        try {
                            // The response is sent with the local profile, and changed receives
                            // any updated profile. Reload is bumped only if this call did not
                            // throw.
                            respondRequest(r.id, me, changed)
                            reload.intValue++
                        } catch (t: Throwable) {
                            // This keeps the same cancellation rule as the load: timeouts become a
                            // message and other cancellations propagate.
                            if (t is CancellationException && t !is TimeoutCancellationException) throw t
                            errorMsg.value = t.userText()
                        }
                        busy.value = false
                    }
                }) { Text(tr("Yes, I'll donate", "হ্যাঁ, রক্ত দেব")) }
            },
            dismissButton = { TextButton(onClick = { showChecklist.value = false }) { Text(tr("Cancel", "বাতিল")) } },
            title = { Text(tr("Before you say yes", "রাজি হওয়ার আগে")) },
            text = {
                Text(tr(
                    "You are well today, you have slept and eaten, and you can reach ${r.hospital} by ${Rules.formatNeeded(r)}.",
                    "আজ আপনি সুস্থ, ঘুমিয়েছেন ও খেয়েছেন, আর ${Rules.formatNeeded(r)}-এর মধ্যে ${r.hospital}-এ পৌঁছাতে পারবেন।",
                ))
            },
        )
    }
    // Confirming and dismissing are delegated to the two report buttons, which receive the flag
    // and the message states.
    if (confirmReport.value) {
        AlertDialog(
            onDismissRequest = { confirmReport.value = false },
            confirmButton = { ConfirmReportButton(uid, scope, requestId, confirmReport, infoMsg, errorMsg) },
            dismissButton = { DismissReportButton(confirmReport) },
            title = { Text(tr("Report this request?", "রিকোয়েস্টটা রিপোর্ট করবেন?")) },
            text = { Text(tr("Report it if it looks false or asks for money.", "ভুয়া মনে হলে বা টাকা চাইলে রিপোর্ট করুন।")) },
        )
    }
}
