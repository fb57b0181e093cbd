package com.garreto.blood

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.garreto.blood.account.CareMode
import com.garreto.blood.account.LoginGate
import com.garreto.blood.blood.ReachText
import com.garreto.blood.chat.ChatNav
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.community.Tip
import com.garreto.blood.core.Features
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.work.WorkNav
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// Navigation stack helpers, login gate steps, and reads and writes of screen state.

/** Clears the session state once the account is gone and routes again. Route failures are
 *  swallowed, except for a real cancellation. */
internal fun afterAccountGone(
    scope: CoroutineScope,
    errorMsg: MutableState<String?>,
    session: MutableIntState,
    community: MutableState<CommunityMe?>,
    context: Context,
    stack: SnapshotStateList<Screen>,
    profile: MutableState<Profile?>,
) {
    scope.launch {
        writeErrorMsg(errorMsg, null)
        // The session counter is bumped rather than reset, so every account change yields a new
        // value. For example, 3 becomes 4.
        writeSession(session, readSession(session) + 1)
        writeCommunity(community, null)
        try {
            route(context, stack, community, profile)
        } catch (e: Throwable) {
            // TimeoutCancellationException is a CancellationException, so it must be excluded by
            // name. Otherwise a timed-out route would be rethrown instead of swallowed. Any other
            // cancellation still propagates and ends the coroutine.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }
}

internal fun back(stack: SnapshotStateList<Screen>, homeNonce: MutableIntState) {
    // The root screen is never removed, so the stack never empties and index 0 stays valid for
    // resetToHome and selectTab.
    if (stack.size > 1) {
        stack.removeAt(stack.lastIndex)
    }
    // The home nonce is bumped whenever back lands on or stays at the root. For example, [Main,
    // Detail] becomes [Main] with the nonce going 3 to 4, and a second back keeps [Main] and moves
    // it 4 to 5.
    if (stack.size == 1) {
        writeHomeNonce(homeNonce, readHomeNonce(homeNonce) + 1)
    }
}

internal fun cancelGate(
    gateStep: MutableState<String?>,
    gateMessage: MutableState<String?>,
    donorFlow: MutableState<Boolean>,
    areaSkipped: MutableState<Boolean>,
) {
    // Clearing pending makes the next nextGateStep call return early with no step, so the deferred
    // action is dropped rather than run.
    LoginGate.pending.value = null
    writeGateStep(gateStep, null)
    writeGateMessage(gateMessage, null)
    writeDonorFlow(donorFlow, false)
    writeAreaSkipped(areaSkipped, false)
}

private fun endCareMode() {
    val mode = CareMode
    mode.asUid.value = null
    mode.name.value = ""
}

private fun noAction() = Unit

private fun writeProfile(state: MutableState<Profile?>, profile: Profile?) {
    state.value = profile
}

private fun goBack(stack: SnapshotStateList<Screen>, homeNonce: MutableIntState) {
    back(stack, homeNonce)
}

private fun resetToHome(stack: SnapshotStateList<Screen>) {
    // This replaces the root entry instead of pushing. Screens above the root stay on the stack.
    stack[0] = Screen.Main(0)
}

internal fun readBusy(state: MutableState<Boolean>): Boolean = state.value

internal fun writeBusy(state: MutableState<Boolean>, busy: Boolean) {
    state.value = busy
}

internal fun readErrorMsg(state: MutableState<String?>): String? = state.value

internal fun writeErrorMsg(state: MutableState<String?>, message: String?) {
    state.value = message
}

private fun selectTab(stack: SnapshotStateList<Screen>, tab: Int) {
    stack[0] = Screen.Main(tab)
}

private fun openRequest(stack: SnapshotStateList<Screen>, id: String) {
    push(stack, Screen.RequestDetail(id))
}

private fun openMyRequest(stack: SnapshotStateList<Screen>, id: String) {
    push(stack, Screen.MyRequestDetail(id))
}

private fun openMyRequests(stack: SnapshotStateList<Screen>) {
    push(stack, Screen.MyRequests)
}

private fun newRequest(stack: SnapshotStateList<Screen>) {
    LoginGate.require(
        tr(
            "Log in to request blood",
            "\u09b0\u0995\u09cd\u09a4\u09c7\u09b0 \u09b0\u09bf\u0995\u09cb\u09af\u09bc\u09c7\u09b8\u09cd\u099f \u09a6\u09bf\u09a4\u09c7 \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09c1\u09a8",
        ),
    ) { push(stack, Screen.NewRequest) }
}

private fun editProfile(stack: SnapshotStateList<Screen>) {
    push(stack, Screen.EditProfile)
}

private fun pickLocation(stack: SnapshotStateList<Screen>) {
    push(stack, Screen.PickLocation)
}

private fun profileSaved(profile: MutableState<Profile?>, saved: Profile) {
    setProfile(profile, saved)
}

private fun leaveCareMode(
    scope: CoroutineScope,
    context: Context,
    errorMsg: MutableState<String?>,
    session: MutableIntState,
    stack: SnapshotStateList<Screen>,
    community: MutableState<CommunityMe?>,
    profile: MutableState<Profile?>,
) {
    // Unlike afterAccountGone, nothing catches a failure from route here. Care mode is cleared
    // before the session bump and route.
    scope.launch {
        endCareMode()
        writeErrorMsg(errorMsg, null)
        writeSession(session, readSession(session) + 1)
        writeCommunity(community, null)
        route(context, stack, community, profile)
    }
}

private fun openAdmin(stack: SnapshotStateList<Screen>) {
    push(stack, Screen.Admin)
}

private fun openSettings(stack: SnapshotStateList<Screen>) {
    push(stack, Screen.Settings)
}

private fun communityLoaded(community: MutableState<CommunityMe?>, me: CommunityMe) {
    writeCommunity(community, me)
}

private fun openQuestion(stack: SnapshotStateList<Screen>, id: String) {
    push(stack, Screen.QuestionDetail(id))
}

private fun askQuestion(stack: SnapshotStateList<Screen>) {
    LoginGate.require(
        tr(
            "Log in to ask a question",
            "\u09aa\u09cd\u09b0\u09b6\u09cd\u09a8 \u0995\u09b0\u09a4\u09c7 \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09c1\u09a8",
        ),
    ) { push(stack, Screen.AskQuestion) }
}

private fun openTip(stack: SnapshotStateList<Screen>, tip: Tip) {
    push(stack, Screen.TipDetail(tip))
}

private fun postTip(stack: SnapshotStateList<Screen>) {
    push(stack, Screen.PostTip)
}

private fun openMyAppointments(stack: SnapshotStateList<Screen>) {
    push(stack, Screen.MyAppointments)
}

private fun editChamber(stack: SnapshotStateList<Screen>) {
    push(stack, Screen.ChamberEdit)
}

private fun openBusiness(stack: SnapshotStateList<Screen>, key: String) {
    push(stack, Screen.MyBusiness(key))
}

private fun openInbox(stack: SnapshotStateList<Screen>) {
    push(stack, Screen.Inbox)
}

private fun logIn() {
    LoginGate.login()
}

private fun respondToRequest(stack: SnapshotStateList<Screen>, id: String) {
    LoginGate.require(
        tr(
            "Log in to respond to this request",
            "\u09b8\u09be\u09a1\u09bc\u09be \u09a6\u09bf\u09a4\u09c7 \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09c1\u09a8",
        ),
        true,
    ) { push(stack, Screen.RequestDetail(id)) }
}

private fun becomeDonor() {
    LoginGate.require(
        tr(
            "Log in to become a blood donor",
            "\u09b0\u0995\u09cd\u09a4\u09a6\u09be\u09a4\u09be \u09b9\u09a4\u09c7 \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09c1\u09a8",
        ),
        true,
    ) {}
}

private fun workPageChosen(stack: SnapshotStateList<Screen>, homeNonce: MutableIntState, page: String) {
    openWorkPage(stack, homeNonce, page)
}

private fun businessPicked(stack: SnapshotStateList<Screen>, key: String) {
    // The picker is closed before the push, so it is not still showing above the business screen.
    WorkNav.picker.value = false
    push(stack, Screen.MyBusiness(key))
}

private fun closeBusinessPicker() {
    WorkNav.picker.value = false
}

private fun closeDialog(dialogOpen: MutableState<Boolean>) {
    writeDialogOpen(dialogOpen, false)
}

private fun dismissGate(
    gateStep: MutableState<String?>,
    gateMessage: MutableState<String?>,
    donorFlow: MutableState<Boolean>,
    areaSkipped: MutableState<Boolean>,
) {
    cancelGate(gateStep, gateMessage, donorFlow, areaSkipped)
}

private fun skipDismiss() = Unit

private fun skipConfirm() = Unit

internal fun readCommunity(state: MutableState<CommunityMe?>): CommunityMe? = state.value

internal fun writeCommunity(state: MutableState<CommunityMe?>, me: CommunityMe?) {
    state.value = me
}

internal fun readHomeNonce(state: MutableIntState): Int = state.intValue

internal fun writeHomeNonce(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun readTab(state: MutableIntState): Int = state.intValue

internal fun writeTab(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun readStamp(state: MutableLongState): Long = state.longValue

private fun writeStamp(state: MutableLongState, value: Long) {
    state.longValue = value
}

private fun gateUid(): String? = LoginGate.uid.value

private fun readNotice(state: MutableState<String?>): String? = state.value

private fun writeNotice(state: MutableState<String?>, value: String?) {
    state.value = value
}

internal fun readSession(state: MutableIntState): Int = state.intValue

internal fun writeSession(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun readGateStep(state: MutableState<String?>): String? = state.value

private fun writeGateStep(state: MutableState<String?>, step: String?) {
    state.value = step
}

private fun readDonorFlow(state: MutableState<Boolean>): Boolean = state.value

internal fun writeDonorFlow(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readAreaSkipped(state: MutableState<Boolean>): Boolean = state.value

internal fun writeAreaSkipped(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readGateMessage(state: MutableState<String?>): String? = state.value

internal fun writeGateMessage(state: MutableState<String?>, message: String?) {
    state.value = message
}

private fun readDialogOpen(state: MutableState<Boolean>): Boolean = state.value

private fun currentUid(): String? = AuthRepository.currentUid

private fun writeDialogOpen(state: MutableState<Boolean>, open: Boolean) {
    state.value = open
}

/** Watches the lifecycle while composed; stops watching when disposed. */
private fun DisposableEffectScope.observeResume(
    owner: LifecycleOwner,
    scope: CoroutineScope,
    profile: MutableState<Profile?>,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event -> onLifecycleEvent(scope, profile, event) }
    owner.lifecycle.addObserver(observer)
    // Removing the observer on dispose stops resume events from reaching state after this
    // composition leaves.
    return onDispose { owner.lifecycle.removeObserver(observer) }
}

/** On resume: refresh features and, for a loaded profile, reload it for the signed-in user. */
private fun onLifecycleEvent(scope: CoroutineScope, profile: MutableState<Profile?>, event: Lifecycle.Event) {
    val resume = Lifecycle.Event.ON_RESUME
    if (event == resume) {
        Features.refreshSoon()
    }
    // The profile is reloaded only if one is already shown, and only for the uid signed in at
    // resume time.
    if (event == resume && readProfile(profile) != null) {
        val currentUid = AuthRepository.currentUid
        if (currentUid != null) {
            scope.launch {
                // A null load result keeps the profile already shown instead of clearing it.
                AuthRepository.loadProfile(currentUid)?.let { writeProfile(profile, it) }
            }
        }
    }
}

internal fun readChatTarget(state: MutableState<ChatNav.Target?>): ChatNav.Target? = state.value

internal fun writeChatTarget(state: MutableState<ChatNav.Target?>, target: ChatNav.Target?) {
    state.value = target
}

/**
 * The stack starts with one Loading entry, so stack[0] exists from the start.
 */
private fun initialStack(): SnapshotStateList<Screen> = mutableStateListOf<Screen>(Screen.Loading)

internal fun readOverlay(state: MutableState<Boolean>): Boolean = state.value

private fun writeOverlay(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readBadge(state: MutableIntState): Int = state.intValue

internal fun writeBadge(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun readProfile(state: MutableState<Profile?>): Profile? = state.value

/** Works out the next login-gate step; once none is left, clears the gate and runs the pending action. */
internal fun nextGateStep(
    context: Context,
    gateStep: MutableState<String?>,
    donorFlow: MutableState<Boolean>,
    areaSkipped: MutableState<Boolean>,
    profile: MutableState<Profile?>,
    gateMessage: MutableState<String?>,
) {
    val gate = LoginGate
    val pending = gate.pending.value
    // With no pending action the gate is closed. Only the step is cleared; the message and flags
    // are left as they are.
    if (pending == null) {
        writeGateStep(gateStep, null)
        return
    }
    // Checks run in a fixed order: login, then basic profile, then donor status when the action
    // asks for it, then area in the donor flow. The first unmet one becomes the step.
    val step: String? = if (gate.isGuest()) {
        "login"
    } else if (!gate.profileReady.value) {
        "basic"
    } else if (pending.donor && !gate.isDonor.value) {
        "donor"
    } else if (readDonorFlow(donorFlow) && !readAreaSkipped(areaSkipped)) {
        val current = readProfile(profile)
        // A missing profile counts as having no location, so the area step is still asked.
        if (current == null || !current.hasLocation) "area" else null
    } else {
        null
    }
    writeGateStep(gateStep, step)
    // A null step means every requirement is met, so the gate is torn down before the action runs.
    if (readGateStep(gateStep) == null) {
        // Pending is cleared before then() runs. If the action calls LoginGate.require again, its
        // new pending value is not wiped by the resets below.
        gate.pending.value = null
        writeGateMessage(gateMessage, null)
        if (readDonorFlow(donorFlow)) {
            val current = readProfile(profile)
            // The toast reads the profile while donorFlow is still set. It reports done or no area
            // depending on whether a location is saved.
            Toast.makeText(
                context,
                if (current != null && current.hasLocation) ReachText.donorDone() else ReachText.donorNoArea(),
                Toast.LENGTH_LONG,
            ).show()
            writeDonorFlow(donorFlow, false)
        }
        // areaSkipped is reset on every completion, so a skip does not carry over to the next
        // gate.
        writeAreaSkipped(areaSkipped, false)
        pending.then()
    }
}
