/*
 * Builds the app's root screen and routes between screens. The navigation stack is a saveable list
 * of Screen: its first entry is the root (Main with a tab, or a bootstrap screen such as Loading
 * or Login) and its last entry is the one shown. Navigation requests from other features arrive
 * through global signal states (AmbReqNav.open, ChatNav.inbox and so on). A LaunchedEffect reads
 * each signal, clears it, and pushes or replaces a screen, usually skipping the push when the same
 * screen is already on top. A bootstrap effect calls route once; after the root becomes Main,
 * further effects keep the community profile, chat, calls, work and catalog data fresh. Login-gate
 * steps, account-blocked and account-deleting dialogs, and other overlays are drawn above the
 * stack. The top-level helpers below read and write the states that App hands out, so screen hosts
 * and gate steps change the same values.
 */
package com.garreto.blood

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.garreto.blood.account.AccountNav
import com.garreto.blood.account.AccountState
import com.garreto.blood.account.CareApi
import com.garreto.blood.account.DeletionCancelledBanner
import com.garreto.blood.account.GuestArea
import com.garreto.blood.account.HealthConsentHost
import com.garreto.blood.account.LoginGate
import com.garreto.blood.account.ReauthHost
import com.garreto.blood.admin.AdminStepHost
import com.garreto.blood.ambulance.AmbReqNav
import com.garreto.blood.ambulance.AmbSchedNav
import com.garreto.blood.ambulance.CarLocationKeeper
import com.garreto.blood.blood.CampNav
import com.garreto.blood.calls.CallAvailability
import com.garreto.blood.calls.CallNav
import com.garreto.blood.chat.ChatNav
import com.garreto.blood.chat.ChatQueue
import com.garreto.blood.chat.ChatUnread
import com.garreto.blood.community.Community
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.core.Features
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.Catalog
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.data.ProfileRepository
import com.garreto.blood.core.net.SessionEvents
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.WidthClass
import com.garreto.blood.core.ui.widthClass
import com.garreto.blood.doctor.HomeBookNav
import com.garreto.blood.doctor.SafetyHost
import com.garreto.blood.home.MainScreen
import com.garreto.blood.invoice.InvoiceNav
import com.garreto.blood.invoice.ReceiptOverlays
import com.garreto.blood.listings.RatePromptHost
import com.garreto.blood.pharmacy.ServicesNav
import com.garreto.blood.rx.MedAlarms
import com.garreto.blood.rx.RxNav
import com.garreto.blood.shop.offline.Offline
import com.garreto.blood.shop.offline.OfflineOverlays
import com.garreto.blood.support.HelpNav
import com.garreto.blood.work.AddBusinessDialog
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.WorkNav
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LifecycleOwner
import com.garreto.blood.account.CareMode
import com.garreto.blood.blood.ReachText
import com.garreto.blood.community.Tip
import kotlinx.coroutines.CoroutineScope

/**
 * openData is a notification tap payload; onDataOpened is called once that payload has been taken
 * for handling, which only happens after the root is Main.
 */
@Composable
fun App(openData: Map<String, String>? = null, onDataOpened: () -> Unit = {}) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the stack across configuration changes and process recreation. The
    // saver gets lambdas that read the gate uid and the auth uid when it runs. Starting with
    // Screen.Loading lets the bootstrap effect tell a fresh start from a restored stack.
    val stack = rememberSaveable(saver = ScreenSaver.stackSaver({ LoginGate.uid.value }, { AuthRepository.currentUid })) {
        mutableStateListOf<Screen>(Screen.Loading)
    }
    // Each value is held as a State object and also as a delegated var. The var serves this
    // composable's own reads and writes, and the State object goes to the top-level helpers and
    // hosts so they write the very same value.
    val profileState = remember { mutableStateOf<Profile?>(null) }
    var profile by profileState
    var overlayOpen by remember { mutableStateOf(false) }
    val errorMsgState = remember { mutableStateOf<String?>(null) }
    var errorMsg by errorMsgState
    val communityState = remember { mutableStateOf<CommunityMe?>(null) }
    var community by communityState
    val homeRefreshState = remember { mutableIntStateOf(0) }
    var homeRefresh by homeRefreshState
    val tabRefreshState = remember { mutableIntStateOf(0) }
    var tabRefresh by tabRefreshState
    // meAt and meUid record the time and user of the last successful Community.me() fetch, so the
    // freshness check below can skip repeat fetches.
    var meAt by remember { mutableLongStateOf(0L) }
    var meUid by remember { mutableStateOf<String?>(null) }
    val sessionState = remember { mutableIntStateOf(0) }
    var session by sessionState // bumped on sign-out to rebuild the main screen
    val gateStepState = remember { mutableStateOf<String?>(null) }
    var gateStep by gateStepState
    val becameDonorState = remember { mutableStateOf(false) }
    var becameDonor by becameDonorState
    val gateAreaSkippedState = remember { mutableStateOf(false) }
    var gateAreaSkipped by gateAreaSkippedState
    val gateErrorState = remember { mutableStateOf<String?>(null) }
    var gateError by gateErrorState
    // busy is shared by ScreenHost and the gate StepContent; it is only passed through here.
    val busy = remember { mutableStateOf(false) }
    // The steps that the callbacks below share, over the states above.
    fun setProfile(p: Profile?) = setProfile(profileState, p)
    // keepStack tells route whether to keep a restored stack or build a new one.
    suspend fun route(keepStack: Boolean) = route(context, stack, communityState, profileState, keepStack)
    fun openMainTab(tab: Int) = stack.openMainTab(homeRefreshState, tab)
    fun cancelGate() = cancelGate(gateStepState, gateErrorState, becameDonorState, gateAreaSkippedState)
    fun nextGateStep() = nextGateStep(context, gateStepState, becameDonorState, gateAreaSkippedState, profileState, gateErrorState)

    // A server-side "account disabled" event signs the user out locally and sends them back to the login gate.
    val disabledMsg = SessionEvents.disabled.value
    // The effect is keyed on the message, so each new message runs once. It only signs out when a
    // user is signed in; in every case the signal is cleared at the end. The order matters:
    // session++ rebuilds MainScreen under key(session), and nulling LoginGate.uid restarts the
    // uid-keyed effects (feature clearing, offline logout, badge clearing). The guest profile is
    // loaded before the stack is reset, because the reset reads profile to choose Main or
    // PickLocation. The message is then shown in the gate that LoginGate.login() opens.
    LaunchedEffect(disabledMsg) {
        if (disabledMsg != null && AuthRepository.currentUid != null) {
            AuthRepository.signOutLocal()
            session++
            community = null
            MyWork.clear()
            LoginGate.uid.value = null
            setProfile(GuestArea.load(context))
            stack.resetTo(if (profile?.hasLocation == true) Screen.Main() else Screen.PickLocation)
            gateError = disabledMsg
            LoginGate.login()
        }
        SessionEvents.disabled.value = null
    }

    var showRestored by remember { mutableStateOf(false) }
    val restored = SessionEvents.restored.value
    // The restored signal is turned into a local flag right away, so the banner stays up even
    // after the global value goes back to false.
    LaunchedEffect(restored) {
        if (restored) { showRestored = true; SessionEvents.restored.value = false }
    }
    LaunchedEffect(showRestored) {
        // The delay runs inside an effect keyed on showRestored. Closing the banner by hand
        // cancels the timer, and a later restore starts a fresh 20 000 ms timer.
        if (showRestored) { delay(20_000); showRestored = false }  // auto-dismiss
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so a new lifecycle owner gets its own observer and the old one is
    // removed in onDispose.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            onLifecycleEvent(scope, profileState, event)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    val topScreen = stack.lastOrNull()
    // Care mode is treated as open only while CareFor or CareDoctors is on top. Any other top
    // screen, including the first composition of a fresh stack, clears CareMode through
    // endCareMode.
    val careOpen = topScreen is Screen.CareFor || topScreen is Screen.CareDoctors
    LaunchedEffect(careOpen) {
        if (!careOpen) endCareMode()
    }

    val openAmbReq = AmbReqNav.open.value
    // The signal is cleared before the push so that a later request for the same id fires again.
    // The id check stops a second copy of the same request screen from stacking when it is already
    // on top; a different id is still pushed.
    LaunchedEffect(openAmbReq) {
        if (openAmbReq != null) {
            AmbReqNav.open.value = null
            if ((stack.lastOrNull() as? Screen.AmbulanceRequest)?.id != openAmbReq) stack.push(Screen.AmbulanceRequest(openAmbReq))
        }
    }

    val openCamp = CampNav.open.value
    LaunchedEffect(openCamp) {
        if (openCamp != null) {
            CampNav.open.value = null
            if ((stack.lastOrNull() as? Screen.BloodCamp)?.id != openCamp) stack.push(Screen.BloodCamp(openCamp))
        }
    }

    val openSched = AmbSchedNav.open.value
    LaunchedEffect(openSched) {
        if (openSched != null) {
            AmbSchedNav.open.value = null
            // A blank id becomes null, so a blank signal opens the trips screen with no id.
            val trips = Screen.MySchedTrips(openSched.ifBlank { null })
            // Replace an already open trips screen instead of stacking a second one.
            if (stack.lastOrNull() !is Screen.MySchedTrips) stack.push(trips) else stack[stack.lastIndex] = trips
        }
    }

    // Placed here so it stays composed for as long as App is, whatever screen is shown.
    CarLocationKeeper()

    // chatPane holds the chat shown in the side pane on expanded-width windows. The width effect
    // below moves it onto the stack when the window narrows.
    val chatPaneState = remember { mutableStateOf<ChatNav.Target?>(null) }
    var chatPane by chatPaneState

    val accountOpen = AccountNav.open.value
    LaunchedEffect(accountOpen) {
        if (accountOpen != null) {
            AccountNav.open.value = null
            // Any value other than "deactivate" opens DeleteAccount. The push is skipped when that
            // exact screen is already on top.
            val target = if (accountOpen == "deactivate") Screen.DeactivateAccount else Screen.DeleteAccount
            if (stack.last() != target) stack.push(target)
        }
    }

    // Bootstrap once: load the profile and decide the start screen.
    LaunchedEffect(Unit) {
        try {
            // A stack that does not start with Loading was restored, so route is told to keep it.
            // A timeout counts as a failure. Any other cancellation is rethrown so that leaving
            // composition is not reported as a network error.
            route(stack.firstOrNull() != Screen.Loading)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg = tr(
                "Check your internet connection and try again",
                "\u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0982\u09af\u09cb\u0997 \u09a6\u09c7\u0996\u09c7 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8"
            )
            // On failure the user lands on Login with the error message set, rather than staying
            // on Loading.
            stack.resetTo(Screen.Login)
        }
    }

    // Feature flags are cleared on logout and re-fetched for every signed-in user.
    LaunchedEffect(LoginGate.uid.value) {
        // Signing out clears the flags and the offline state. Signing in sweeps idle offline data
        // for that user, ignoring failures other than real cancellation. Features.refresh runs in
        // both cases, so a guest also gets a fresh flag set.
        if (LoginGate.uid.value == null) Features.clear()
        if (LoginGate.uid.value == null) Offline.onLogout()
        LoginGate.uid.value?.let { uid ->
            try {
                Offline.sweepIdle(uid)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }
        Features.refresh()
    }

    // ready is true only once the root is Main. Before that the root may be Loading, Login or
    // PickLocation, and the effects keyed on ready wait.
    val ready = stack.firstOrNull() is Screen.Main
    var meFailed by remember { mutableStateOf(false) }
    var pharmaApprovalRefresh by remember { mutableIntStateOf(0) }
    // The community profile is re-fetched when the user changes or the cached copy is older than a minute.
    LaunchedEffect(ready, stack.last(), LoginGate.uid.value, pharmaApprovalRefresh) {
        if (ready && !LoginGate.isGuest()) {
            val now = System.currentTimeMillis()
            if (meUid != LoginGate.uid.value || now - meAt > 60_000L) {
                try {
                    val me = Community.me()
                    community = me
                    meAt = now
                    meUid = LoginGate.uid.value
                    meFailed = false
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    meFailed = true
                }
            }
        }
        if (LoginGate.isGuest()) community = null
    }

    val callUid = LoginGate.uid.value
    // On every uid change, including sign-out to null, call availability and chat unread counts
    // are cleared before the effects below refill them for the new user.
    LaunchedEffect(callUid) { CallAvailability.clear(); ChatUnread.clear() }
    LaunchedEffect(ready, callUid, stack.last()) {
        // This reruns on every navigation while the user is signed in and the main screen is
        // ready, so unread counts follow what the user just viewed.
        if (ready && callUid != null) { ChatQueue.init(context); ChatUnread.refresh() }
    }
    LaunchedEffect(ready, callUid, stack.last()) {
        if (ready && callUid != null) CallAvailability.refresh()
    }

    val workBadge = community?.approved
    val workBadgeKnown = community != null
    // workBadgeKnown separates "community not loaded yet" from "loaded with no approval value".
    // The refresh runs when only the root is showing, or at any depth while MyWork has not loaded
    // yet. homeRefresh is a key, so returning to the root reloads it.
    LaunchedEffect(ready, stack.size == 1, homeRefresh, LoginGate.uid.value, workBadge, workBadgeKnown) {
        if (ready && (stack.size == 1 || !MyWork.loaded.value)) MyWork.refresh(workBadge, workBadgeKnown)
    }

    val joinOpen = WorkNav.join.value
    LaunchedEffect(joinOpen) {
        if (joinOpen) {
            WorkNav.join.value = false
            // Tab 4 is the tab this code opens for joining work; openMainTab also takes
            // homeRefreshState.
            openMainTab(4)
        }
    }

    val appContext = LocalContext.current
    // Best-effort top-up of the cached lookup lists once the main screen is up.
    LaunchedEffect(ready) {
        if (ready) {
            try {
                // Failures are ignored because the cached lists are still there; only real
                // cancellation is rethrown.
                Catalog.refresh(appContext)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }
    }
    // Drops medicine alarms of patients who are no longer actively cared for.
    LaunchedEffect(ready, LoginGate.uid.value) {
        // This stops early for guests, before the main screen is ready, and when no care plans are
        // stored locally, so CareApi is not called without need. A failed list call also leaves
        // the alarms untouched.
        if (!ready || LoginGate.isGuest() || !MedAlarms.hasCarePlans(appContext)) return@LaunchedEffect
        val data = try {
            CareApi.list()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            return@LaunchedEffect
        }
        // Only patients with status "active" and no pause value are kept. For example, entries for
        // patient A active and unpaused, B active but paused, and C with another status keep only
        // A's alarms.
        MedAlarms.pruneCare(
            appContext,
            data.caringFor.filter { it.status == "active" && it.paused == null }.map { it.patientUid }.toSet()
        )
    }

    val rxOpen = RxNav.open.value
    LaunchedEffect(rxOpen) {
        if (rxOpen != null) {
            // "assist" and "care" map to their screens; any other value, including an empty one,
            // opens MyPrescriptions.
            val target = when (rxOpen) {
                "assist" -> Screen.RxAssist
                "care" -> Screen.Care
                else -> Screen.MyPrescriptions
            }
            if (stack.last() != target) stack.push(target)
            RxNav.open.value = null
        }
    }

    val pharmacyOnline = RxNav.pharmacyOnline.value
    LaunchedEffect(pharmacyOnline) {
        if (pharmacyOnline) {
            RxNav.pharmacyOnline.value = false
            // The services target is set before switching to tab 3, so the services tab finds it
            // when it opens.
            ServicesNav.target.value = "pharmacy_online"
            openMainTab(3)
        }
    }

    val receiptsOpen = InvoiceNav.list.value
    LaunchedEffect(receiptsOpen) {
        if (receiptsOpen != null) {
            // The push is skipped when any receipts screen is on top, even one opened with a
            // different value.
            if (stack.last() !is Screen.MyReceipts) stack.push(Screen.MyReceipts(receiptsOpen))
            InvoiceNav.list.value = null
        }
    }

    val callsOpen = CallNav.history.value
    LaunchedEffect(callsOpen) {
        if (callsOpen) {
            CallNav.history.value = false
            if (stack.last() != Screen.CallHistory) stack.push(Screen.CallHistory)
        }
    }

    val chatOpen = ChatNav.open.value
    // Unlike the other signals, a chat request waits here until ready and only then is cleared. A
    // notification that arrives during bootstrap is therefore still opened after the main screen
    // appears.
    LaunchedEffect(chatOpen, ready) {
        if (chatOpen != null && ready) {
            ChatNav.open.value = null
            val chat = Screen.Chat(chatOpen)
            if (stack.last() != chat) stack.push(chat)
        }
    }

    val chatInbox = ChatNav.inbox.value
    LaunchedEffect(chatInbox) {
        if (chatInbox) {
            ChatNav.inbox.value = false
            if (stack.last() != Screen.ChatInbox) stack.push(Screen.ChatInbox)
        }
    }

    val homeList = HomeBookNav.list.value
    LaunchedEffect(homeList) {
        if (homeList) {
            HomeBookNav.list.value = false
            HomeBookNav.open.value = null
            // The home-care list goes through openFromData with a payload of type homecare, the
            // same path a notification tap takes. HomeBookNav.open is cleared first so no single
            // booking is opened.
            openFromData(scope, context, stack, communityState, homeRefreshState, mapOf("type" to "homecare"))
        }
    }

    val helpOpen = HelpNav.open.value
    LaunchedEffect(helpOpen) {
        if (helpOpen != null) {
            // There is no check for an already open Help screen here; a blank topic becomes null.
            stack.push(Screen.Help(helpOpen.ifBlank { null }))
            HelpNav.open.value = null
        }
    }

    // A notification's tap payload opens its screen once the main screen is ready.
    LaunchedEffect(openData, ready) {
        if (openData == null || !ready) return@LaunchedEffect
        // The handling is launched in the composition scope rather than in this effect. If the
        // caller clears openData after onDataOpened, the effect restarts and its own coroutine is
        // cancelled, but the launched work keeps going.
        onDataOpened()
        scope.launch { checkAppointmentData(openData, communityState, scope, context, stack, homeRefreshState) }
    }

    val gatePending = LoginGate.pending.value
    LaunchedEffect(gatePending) {
        // Each new pending gate action starts at whatever step nextGateStep picks for the current
        // user.
        if (gatePending != null) nextGateStep()
    }

    val accountInfo = AccountState.info.value
    // While DeleteAccount is on top, the blocked and deleting states are ignored so the user can
    // finish on that screen. Entering either state cancels any open login gate.
    val blocked = AccountState.blocked(LoginGate.uid.value != null, accountInfo) && stack.last() != Screen.DeleteAccount
    LaunchedEffect(blocked) {
        if (blocked) cancelGate()
    }
    val deleting = AccountState.deleting(LoginGate.uid.value != null, accountInfo) && stack.last() != Screen.DeleteAccount
    LaunchedEffect(deleting) {
        if (deleting) cancelGate()
    }

    // When the window narrows, the side chat pane moves onto the stack.
    val chatWide = widthClass() == WidthClass.EXPANDED
    // This only acts when the window is no longer expanded and a pane target exists. With the
    // inbox on top the chat is pushed; with a different chat on top it replaces that chat; with
    // the same chat on top nothing changes. Over any other screen the pane target is dropped.
    LaunchedEffect(chatWide) {
        val target = chatPane
        if (!chatWide && target != null) {
            chatPane = null
            val top = stack.last()
            if (top == Screen.ChatInbox) {
                stack.push(Screen.Chat(target))
            } else if (top is Screen.Chat && top.target != target) {
                stack[stack.lastIndex] = Screen.Chat(target)
            }
        }
    }

    BackHandler(enabled = stack.size > 1) {
        // Popping back to the root bumps homeRefresh, which reloads home content and reruns the
        // work refresh keyed on it.
        stack.removeAt(stack.lastIndex)
        if (stack.size == 1) homeRefresh++
    }
    val top = stack.last()
    // On the last screen, back returns to the first tab before leaving the app.
    BackHandler(enabled = stack.size == 1 && top is Screen.Main && top.tab != 0) {
        stack[0] = Screen.Main()
    }

    val root = stack.first()
    val shownProfile = profile
    Box(Modifier.fillMaxSize()) {
        // MainScreen stays composed under any pushed screen, so tab state survives while screens
        // are stacked over it. key(session) throws that state away whenever the session counter
        // changes.
        if (root is Screen.Main && shownProfile != null) {
            key(session) {
                MainScreen(
                    profile = shownProfile,
                    tab = root.tab,
                    onTabChange = { tab: Int -> selectTab(stack, tab) },
                    onOpenRequest = { id: String -> openRequest(stack, id) },
                    onOpenMyRequest = { id: String -> openMyRequest(stack, id) },
                    onOpenMyRequests = { openMyRequests(stack) },
                    onNewRequest = { newRequest(stack) },
                    onEditProfile = { editProfile(stack) },
                    onChangeLocation = { pickLocation(stack) },
                    onProfileChanged = { p: Profile -> profileSaved(profileState, p) },
                    onLogout = {
                        scope.launch {
                            // This mirrors the account-disabled sign-out but clears errorMsg and
                            // opens no login gate.
                            AuthRepository.signOutLocal()
                            session++
                            community = null
                            MyWork.clear()
                            LoginGate.uid.value = null
                            errorMsg = null
                            setProfile(GuestArea.load(context))
                            stack.resetTo(if (profile?.hasLocation == true) Screen.Main() else Screen.PickLocation)
                        }
                    },
                    onOpenAdmin = { openAdmin(stack) },
                    onOpenSettings = { openSettings(stack) },
                    me = community,
                    refreshKey = homeRefresh,
                    contentRefreshKey = tabRefresh,
                    onCommunityChanged = { me: CommunityMe -> communityLoaded(communityState, me) },
                    onOpenQuestion = { id: String -> openQuestion(stack, id) },
                    onAsk = { askQuestion(stack) },
                    onOpenTip = { tip: Tip -> openTip(stack, tip) },
                    onPostTip = { postTip(stack) },
                    onOpenMyAppointments = { openMyAppointments(stack) },
                    onEditChamber = { editChamber(stack) },
                    onOpenBusiness = { key: String -> openBusiness(stack, key) },
                    onOpenNotifications = { openInbox(stack) },
                    onLogin = { logIn() },
                    onOpenRequestGuest = { id: String -> respondToRequest(stack, id) },
                    onBecomeDonor = { becomeDonor() },
                    onOpenWork = { key: String -> workPageChosen(stack, homeRefreshState, key) },
                )
            }
        }
        // ScreenHost draws the top screen on an opaque Surface whenever that screen is not a Main
        // root with a profile. This includes bootstrap roots such as Loading and Login, and also a
        // Main root still waiting for its profile.
        if (!(top is Screen.Main && shownProfile != null)) {
            Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                ScreenHost(
                    top, stack, scope, context, profileState, communityState, errorMsgState, busy,
                    homeRefreshState, sessionState, chatPaneState, tabRefreshState,
                )
            }
        }
        if (WorkNav.picker.value && !LoginGate.isGuest()) {
            // Choosing a business closes the picker before pushing the chosen screen; dismissing
            // only closes it.
            AddBusinessDialog({ screen: Screen -> WorkNav.picker.value = false; stack.push(screen) }, { WorkNav.picker.value = false })
        }
        // These overlays are hidden while the account is blocked. The health-consent and safety
        // hosts below are hidden while it is being deleted too.
        if (!blocked) ReceiptOverlays()
        if (!blocked) OfflineOverlays()
        if (!blocked) RatePromptHost()
        if (showRestored && !blocked) {
            DeletionCancelledBanner(
                { showRestored = false },
                Modifier.align(Alignment.BottomCenter).padding(start = 12.dp, end = 12.dp, bottom = 88.dp)
            )
        }
        val step = gateStep
        val pending = LoginGate.pending.value
        // The gate dialog needs both a chosen step and a pending action. Dismissing it cancels the
        // whole gate, not just the current step.
        if (step != null && pending != null) {
            FullScreenDialog({ cancelGate() }) {
                StepContent(
                    step, pending, scope, context, stack, gateErrorState, profileState, homeRefreshState,
                    gateStepState, becameDonorState, gateAreaSkippedState, busy, errorMsgState,
                ).Content()
            }
        }
        if (!blocked && !deleting) HealthConsentHost()
        if (!blocked && !deleting) SafetyHost()
        if (!blocked) ReauthHost()
        if (!blocked) AdminStepHost()
        // Blocked and deleting accounts get a dialog that cannot be dismissed.
        if (blocked) {
            FullScreenDialog({}, false) {
                AppKtApp36_32(
                    accountInfo, scope, context, stack, sessionState, homeRefreshState, communityState,
                    profileState, errorMsgState,
                ).Content()
            }
        }
        if (deleting) {
            FullScreenDialog({}, false) {
                AccountDeletingLambda(
                    scope, context, stack, accountInfo, errorMsgState, sessionState, communityState, profileState,
                )()
            }
        }
    }
}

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
        // The order matches a sign-out: the error is cleared, the session counter is bumped so
        // MainScreen is rebuilt, and the community profile is dropped before route picks the new
        // start screen.
        writeErrorMsg(errorMsg, null)
        writeSession(session, readSession(session) + 1)
        writeCommunity(community, null)
        try {
            route(context, stack, community, profile)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }
}

/**
 * Pops only when more than one screen is showing. The home nonce is bumped whenever the stack ends
 * with one entry, even if nothing was popped; for example, a stack of size 2 pops to 1 and bumps,
 * and a stack of size 1 just bumps.
 */
internal fun back(stack: SnapshotStateList<Screen>, homeNonce: MutableIntState) {
    if (stack.size > 1) {
        stack.removeAt(stack.lastIndex)
    }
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
    // pending is cleared first. It drives both the gate effect in App and the gate dialog, so both
    // go away, and the local step, message and donor flags are reset for the next gate.
    LoginGate.pending.value = null
    writeGateStep(gateStep, null)
    writeGateMessage(gateMessage, null)
    writeDonorFlow(donorFlow, false)
    writeAreaSkipped(areaSkipped, false)
}

/**
 * Clears the acting-as uid and sets the name to an empty string. App calls this whenever no care
 * screen is on top.
 */
internal fun endCareMode() {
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
    stack[0] = Screen.Main(0)
}

/**
 * These plain read and write wrappers let screen hosts and gate steps outside App change the same
 * state objects that App reads.
 */
internal fun readBusy(state: MutableState<Boolean>): Boolean = state.value

internal fun writeBusy(state: MutableState<Boolean>, busy: Boolean) {
    state.value = busy
}

internal fun readErrorMsg(state: MutableState<String?>): String? = state.value

internal fun writeErrorMsg(state: MutableState<String?>, message: String?) {
    state.value = message
}

private fun selectTab(stack: SnapshotStateList<Screen>, tab: Int) {
    // The root is replaced, not pushed, so switching tabs never grows the stack.
    stack[0] = Screen.Main(tab)
}

private fun openRequest(stack: SnapshotStateList<Screen>, id: String) {
    stack.push(Screen.RequestDetail(id))
}

private fun openMyRequest(stack: SnapshotStateList<Screen>, id: String) {
    stack.push(Screen.MyRequestDetail(id))
}

private fun openMyRequests(stack: SnapshotStateList<Screen>) {
    stack.push(Screen.MyRequests)
}

internal fun newRequest(stack: SnapshotStateList<Screen>) {
    // The push is given to LoginGate.require as the action for the gate to run, with the message
    // shown to a user who must log in first.
    LoginGate.require(
        tr(
            "Log in to request blood",
            "\u09b0\u0995\u09cd\u09a4\u09c7\u09b0 \u09b0\u09bf\u0995\u09cb\u09af\u09bc\u09c7\u09b8\u09cd\u099f \u09a6\u09bf\u09a4\u09c7 \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09c1\u09a8",
        ),
    ) { stack.push(Screen.NewRequest) }
}

private fun editProfile(stack: SnapshotStateList<Screen>) {
    stack.push(Screen.EditProfile)
}

private fun pickLocation(stack: SnapshotStateList<Screen>) {
    stack.push(Screen.PickLocation)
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
    scope.launch {
        endCareMode()
        writeErrorMsg(errorMsg, null)
        writeSession(session, readSession(session) + 1)
        writeCommunity(community, null)
        route(context, stack, community, profile)
    }
}

private fun openAdmin(stack: SnapshotStateList<Screen>) {
    stack.push(Screen.Admin)
}

private fun openSettings(stack: SnapshotStateList<Screen>) {
    stack.push(Screen.Settings)
}

private fun communityLoaded(community: MutableState<CommunityMe?>, me: CommunityMe) {
    writeCommunity(community, me)
}

private fun openQuestion(stack: SnapshotStateList<Screen>, id: String) {
    stack.push(Screen.QuestionDetail(id))
}

private fun askQuestion(stack: SnapshotStateList<Screen>) {
    LoginGate.require(
        tr(
            "Log in to ask a question",
            "\u09aa\u09cd\u09b0\u09b6\u09cd\u09a8 \u0995\u09b0\u09a4\u09c7 \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09c1\u09a8",
        ),
    ) { stack.push(Screen.AskQuestion) }
}

private fun openTip(stack: SnapshotStateList<Screen>, tip: Tip) {
    stack.push(Screen.TipDetail(tip))
}

private fun postTip(stack: SnapshotStateList<Screen>) {
    stack.push(Screen.PostTip)
}

private fun openMyAppointments(stack: SnapshotStateList<Screen>) {
    stack.push(Screen.MyAppointments)
}

private fun editChamber(stack: SnapshotStateList<Screen>) {
    stack.push(Screen.ChamberEdit)
}

private fun openBusiness(stack: SnapshotStateList<Screen>, key: String) {
    stack.push(Screen.MyBusiness(key))
}

private fun openInbox(stack: SnapshotStateList<Screen>) {
    stack.push(Screen.Inbox)
}

private fun logIn() {
    LoginGate.login()
}

private fun respondToRequest(stack: SnapshotStateList<Screen>, id: String) {
    // Unlike newRequest and askQuestion, this passes true as the second argument to
    // LoginGate.require.
    LoginGate.require(
        tr(
            "Log in to respond to this request",
            "\u09b8\u09be\u09a1\u09bc\u09be \u09a6\u09bf\u09a4\u09c7 \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09c1\u09a8",
        ),
        true,
    ) { stack.push(Screen.RequestDetail(id)) }
}

private fun becomeDonor() {
    // The action is empty, so what happens here comes from the gate steps themselves; it passes
    // true like respondToRequest.
    LoginGate.require(
        tr(
            "Log in to become a blood donor",
            "\u09b0\u0995\u09cd\u09a4\u09a6\u09be\u09a4\u09be \u09b9\u09a4\u09c7 \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09c1\u09a8",
        ),
        true,
    ) {}
}

private fun workPageChosen(stack: SnapshotStateList<Screen>, homeNonce: MutableIntState, page: String) {
    // Opening a work page goes through openWorkPage, which also takes the home nonce.
    stack.openWorkPage(homeNonce, page)
}

private fun businessPicked(stack: SnapshotStateList<Screen>, key: String) {
    WorkNav.picker.value = false
    stack.push(Screen.MyBusiness(key))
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
    return onDispose { owner.lifecycle.removeObserver(observer) }
}

/** On resume: refresh features and, for a loaded profile, reload it for the signed-in user. */
private fun onLifecycleEvent(scope: CoroutineScope, profile: MutableState<Profile?>, event: Lifecycle.Event) {
    val resume = Lifecycle.Event.ON_RESUME
    if (event == resume) {
        Features.refreshSoon()
    }
    if (event == resume && readProfile(profile) != null) {
        val currentUid = AuthRepository.currentUid
        if (currentUid != null) {
            scope.launch {
                // A null load result or a failed load keeps the profile already shown instead of
                // clearing it.
                val fresh = try {
                    ProfileRepository.load(currentUid)
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    null
                }
                // Only a non-null result replaces the profile, so a missing record or a failed
                // load keeps the profile already shown.
                fresh?.let { setProfile(profile, it) }
            }
        }
    }
}

internal fun readChatTarget(state: MutableState<ChatNav.Target?>): ChatNav.Target? = state.value

internal fun writeChatTarget(state: MutableState<ChatNav.Target?>, target: ChatNav.Target?) {
    state.value = target
}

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
    // With nothing pending there is no gate to show, so any leftover step is cleared.
    if (pending == null) {
        writeGateStep(gateStep, null)
        return
    }
    // Checks run in a fixed order, and the first one that fails names the step. For example, a
    // signed-in user with a ready profile whose pending action has donor set, but who is not yet a
    // donor, gets "donor". Once the donor flow is set, they get "area" while their profile has no
    // location, unless the area was skipped.
    val step: String? = if (gate.isGuest()) {
        "login"
    } else if (!gate.profileReady.value) {
        "basic"
    } else if (pending.donor && !gate.isDonor.value) {
        "donor"
    } else if (readDonorFlow(donorFlow) && !readAreaSkipped(areaSkipped)) {
        val current = readProfile(profile)
        if (current == null || !current.hasLocation) "area" else null
    } else {
        null
    }
    writeGateStep(gateStep, step)
    // The step just written is read back; null means every check passed.
    if (readGateStep(gateStep) == null) {
        // Gate state is cleared before the action runs. If then() starts a new gate, its pending
        // value is not wiped afterwards.
        gate.pending.value = null
        writeGateMessage(gateMessage, null)
        if (readDonorFlow(donorFlow)) {
            val current = readProfile(profile)
            // The toast appears only after a donor flow, and its text depends on whether the
            // profile now has a location.
            Toast.makeText(
                context,
                if (current != null && current.hasLocation) ReachText.donorDone() else ReachText.donorNoArea(),
                Toast.LENGTH_LONG,
            ).show()
            writeDonorFlow(donorFlow, false)
        }
        writeAreaSkipped(areaSkipped, false)
        pending.then()
    }
}
