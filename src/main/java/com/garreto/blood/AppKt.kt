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

@Composable
fun App(openData: Map<String, String>? = null, onDataOpened: () -> Unit = {}) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val stack = rememberSaveable(saver = ScreenSaver.stackSaver({ LoginGate.uid.value }, { LoginGate.isGuest() })) {
        mutableStateListOf<Screen>(Screen.Loading)
    }
    var profile by remember { mutableStateOf<Profile?>(null) }
    var overlayOpen by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var community by remember { mutableStateOf<CommunityMe?>(null) }
    var homeRefresh by remember { mutableIntStateOf(0) }
    var tabRefresh by remember { mutableIntStateOf(0) }
    var meAt by remember { mutableLongStateOf(0L) }
    var meUid by remember { mutableStateOf<String?>(null) }
    var session by remember { mutableIntStateOf(0) } // bumped on sign-out to rebuild the main screen
    var gateStep by remember { mutableStateOf<String?>(null) }
    var becameDonor by remember { mutableStateOf(false) }
    var gateAreaSkipped by remember { mutableStateOf(false) }
    var gateError by remember { mutableStateOf<String?>(null) }

    // A server-side "account disabled" event signs the user out locally and sends them back to the login gate.
    val disabledMsg = SessionEvents.disabled.value
    LaunchedEffect(disabledMsg) {
        // An event that arrives with nobody signed in is only cleared.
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
        // Always reset, handled or not. The effect is keyed on the message, so a later event with
        // the same text still changes the key and fires again.
        SessionEvents.disabled.value = null
    }

    var showRestored by remember { mutableStateOf(false) }
    val restored = SessionEvents.restored.value
    LaunchedEffect(restored) {
        if (restored) { showRestored = true; SessionEvents.restored.value = false }
    }
    LaunchedEffect(showRestored) {
        // The restored-account banner closes itself after 20 seconds.
        if (showRestored) { delay(20_000); showRestored = false }  // auto-dismiss
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) scope.launch { profile?.let { setProfile(it) } }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    val topScreen = stack.lastOrNull()
    val careOpen = topScreen is Screen.CareFor || topScreen is Screen.CareDoctors
    LaunchedEffect(careOpen) {
        // Also runs on first composition, when careOpen is false, so care mode is ended at startup
        // too.
        if (!careOpen) endCareMode()
    }

    val openAmbReq = AmbReqNav.open.value
    LaunchedEffect(openAmbReq) {
        if (openAmbReq != null) {
            AmbReqNav.open.value = null
            // Skips the push if the same request is already on top. A different request is stacked
            // above it.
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
            // A blank id means no particular trip.
            val trips = Screen.MySchedTrips(openSched.ifBlank { null })
            // Replace an already open trips screen instead of stacking a second one.
            if (stack.lastOrNull() !is Screen.MySchedTrips) stack.push(trips) else stack[stack.lastIndex] = trips
        }
    }

    CarLocationKeeper()

    var chatPane by remember { mutableStateOf<ChatNav.Target?>(null) }

    val accountOpen = AccountNav.open.value
    LaunchedEffect(accountOpen) {
        if (accountOpen != null) {
            AccountNav.open.value = null
            val target = if (accountOpen == "deactivate") Screen.DeactivateAccount else Screen.DeleteAccount
            // Any value other than "deactivate" opens deletion.
            if (stack.last() != target) stack.push(target)
        }
    }

    // Bootstrap once: load the profile and decide the start screen.
    LaunchedEffect(Unit) {
        try {
            // The stack starts as just Loading. Any other first screen means it was restored from
            // saved state, so this passes true only for a restored stack.
            route(stack.firstOrNull() != Screen.Loading)
        } catch (e: Throwable) {
            // TimeoutCancellationException is itself a CancellationException, so it is singled
            // out. A real cancellation (the effect leaving composition) is rethrown, while a
            // timeout is treated like any other failed load.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg = tr(
                "Check your internet connection and try again",
                "\u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0982\u09af\u09cb\u0997 \u09a6\u09c7\u0996\u09c7 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8"
            )
            stack.resetTo(Screen.Login)
        }
    }

    // Feature flags are cleared on logout and re-fetched for every signed-in user.
    LaunchedEffect(LoginGate.uid.value) {
        if (LoginGate.uid.value == null) Features.clear()
        // Offline data is handled on logout the same way the feature flags are.
        if (LoginGate.uid.value == null) Offline.onLogout()
        LoginGate.uid.value?.let { uid ->
            try {
                // A failed sweep is ignored so Features.refresh below still runs.
                Offline.sweepIdle(uid)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }
        Features.refresh()
    }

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
        // Runs even when not ready, so a guest never keeps a previous user's community data.
        if (LoginGate.isGuest()) community = null
    }

    val callUid = LoginGate.uid.value
    // Cleared on every uid change, including a switch between two users, so counts from one
    // account never show for another.
    LaunchedEffect(callUid) { CallAvailability.clear(); ChatUnread.clear() }
    LaunchedEffect(ready, callUid, stack.last()) {
        if (ready && callUid != null) { ChatQueue.init(context); ChatUnread.refresh() }
    }
    LaunchedEffect(ready, callUid, stack.last()) {
        if (ready && callUid != null) CallAvailability.refresh()
    }

    val workBadge = community?.approved
    val workBadgeKnown = community != null
    // stack.size == 1 is a key, so returning to the root refreshes work. Deeper screens refresh
    // only until the first load succeeds.
    LaunchedEffect(ready, stack.size == 1, homeRefresh, LoginGate.uid.value, workBadge, workBadgeKnown) {
        if (ready && (stack.size == 1 || !MyWork.loaded.value)) MyWork.refresh(workBadge, workBadgeKnown)
    }

    val joinOpen = WorkNav.join.value
    LaunchedEffect(joinOpen) {
        if (joinOpen) {
            WorkNav.join.value = false
            openMainTab(4)
        }
    }

    val appContext = LocalContext.current
    // Best-effort top-up of the cached lookup lists once the main screen is up.
    LaunchedEffect(ready) {
        if (ready) {
            try {
                Catalog.refresh(appContext)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }
    }
    // Drops medicine alarms of patients who are no longer actively cared for.
    LaunchedEffect(ready, LoginGate.uid.value) {
        // Without local care plans, no network call is made.
        if (!ready || LoginGate.isGuest() || !MedAlarms.hasCarePlans(appContext)) return@LaunchedEffect
        val data = try {
            CareApi.list()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            return@LaunchedEffect
        }
        MedAlarms.pruneCare(
            appContext,
            data.caringFor.filter { it.status == "active" && it.paused == null }.map { it.patientUid }.toSet()
        )
    }

    val rxOpen = RxNav.open.value
    LaunchedEffect(rxOpen) {
        if (rxOpen != null) {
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
            ServicesNav.target.value = "pharmacy_online"
            openMainTab(3)
        }
    }

    val receiptsOpen = InvoiceNav.list.value
    LaunchedEffect(receiptsOpen) {
        if (receiptsOpen != null) {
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
    // The request stays in ChatNav.open until the main screen is ready, then it is consumed.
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
            // Clears any open booking first, so the home-care list opens instead of a single
            // booking.
            openFromData(mapOf("type" to "homecare"))
        }
    }

    val helpOpen = HelpNav.open.value
    LaunchedEffect(helpOpen) {
        if (helpOpen != null) {
            stack.push(Screen.Help(helpOpen.ifBlank { null }))
            HelpNav.open.value = null
        }
    }

    // A notification's tap payload opens its screen once the main screen is ready.
    LaunchedEffect(openData, ready) {
        if (openData == null || !ready) return@LaunchedEffect
        // Called before the screen opens, so the payload is reported as handled even if opening it
        // later fails.
        onDataOpened()
        // Runs in the composition's scope, not this effect's, so opening continues even if
        // openData or ready changes and restarts this effect.
        scope.launch { openFromData(openData) }
    }

    val gatePending = LoginGate.pending.value
    LaunchedEffect(gatePending) {
        if (gatePending != null) nextGateStep()
    }

    val accountInfo = AccountState.info.value
    // Being on the DeleteAccount screen lifts the block, so a blocked user can still finish
    // deleting the account.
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
    // Only narrowing moves the pane. With the inbox on top the chat is pushed. With a different
    // chat on top it is replaced. Otherwise the pane target is dropped.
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
        stack.removeAt(stack.lastIndex)
        // Landing back on the root screen triggers a home refresh.
        if (stack.size == 1) homeRefresh++
    }
    val top = stack.last()
    // On the last screen, back returns to the first tab before leaving the app.
    BackHandler(enabled = stack.size == 1 && top is Screen.Main && top.tab != 0) {
        // Replaces the root with a fresh Main() instead of popping, since the root is never
        // removed.
        stack[0] = Screen.Main()
    }

    val root = stack.first()
    val shownProfile = profile
    Box(Modifier.fillMaxSize()) {
        if (root is Screen.Main && shownProfile != null) {
            // Bumping session discards all of MainScreen's remembered state, so nothing from the
            // previous account survives sign-out.
            key(session) {
                MainScreen(
                    shownProfile,
                    root.tab,
                    { id: String -> stack.push(Screen.AmbulanceRequest(id)) },
                    { id: String -> stack.push(Screen.BloodCamp(id)) },
                    { target: ChatNav.Target -> stack.push(Screen.Chat(target)) },
                    { stack.push(Screen.ChatInbox) },
                    { stack.push(Screen.CallHistory) },
                    { stack.push(Screen.MyPrescriptions) },
                    { stack.push(Screen.RxAssist) },
                    { p: Profile -> setProfile(p) },
                    {
                        scope.launch {
                            AuthRepository.signOutLocal()
                            session++
                            community = null
                            errorMsg = null
                            // A user-initiated sign-out stays in the app as a guest, and the
                            // location picker opens only when the guest profile has no location.
                            setProfile(GuestArea.load(context))
                            stack.resetTo(if (profile?.hasLocation == true) Screen.Main() else Screen.PickLocation)
                        }
                    },
                    { stack.push(Screen.Care) },
                    { stack.push(Screen.Help(null)) },
                    community,
                    homeRefresh,
                    tabRefresh,
                    { me: CommunityMe? -> community = me },
                    { id: String? -> stack.push(Screen.MySchedTrips(id)) },
                    { stack.push(Screen.DeleteAccount) },
                    { page: Int -> stack.push(Screen.MyReceipts(page)) },
                    { stack.push(Screen.DeactivateAccount) },
                    { stack.push(Screen.PickLocation) },
                    { stack.push(Screen.MySchedTrips(null)) },
                    { screen: Screen -> stack.push(screen) },
                    { stack.push(Screen.Login) },
                    { WorkNav.picker.value = true },
                    { topic: String? -> stack.push(Screen.Help(topic)) },
                    { LoginGate.login() },
                    { tab: Int -> openMainTab(tab) }
                )
            }
        }
        // When the root is Main, MainScreen stays composed under any pushed screen and keeps its
        // state. This opaque surface just covers it.
        if (!(top is Screen.Main && shownProfile != null)) {
            Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                ScreenHost(top, stack)
            }
        }
        if (WorkNav.picker.value && !LoginGate.isGuest()) {
            // Both picking a business and dismissing close the picker. The picker is never shown
            // to guests.
            AddBusinessDialog({ screen: Screen -> WorkNav.picker.value = false; stack.push(screen) }, { WorkNav.picker.value = false })
        }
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
        // The gate dialog needs both a current step and a pending request, and dismissing it
        // cancels the gate.
        if (step != null && pending != null) {
            FullScreenDialog({ cancelGate() }) {
                GateFlow(step, pending, gateError) { nextGateStep() }
            }
        }
        // Consent and safety prompts are hidden for blocked or deleting accounts. Reauth and admin
        // steps are hidden only for blocked ones.
        if (!blocked && !deleting) HealthConsentHost()
        if (!blocked && !deleting) SafetyHost()
        if (!blocked) ReauthHost()
        if (!blocked) AdminStepHost()
        // Blocked and deleting accounts get a dialog that cannot be dismissed.
        if (blocked) {
            FullScreenDialog({}, false) {
                AccountStatusPage(accountInfo, deleting = false) {
                    scope.launch {
                        AuthRepository.signOutLocal()
                        session++
                        community = null
                        errorMsg = null
                        setProfile(GuestArea.load(context))
                        // Blocked or deleting accounts go straight to Login after sign-out rather
                        // than into the guest area.
                        stack.resetTo(Screen.Login)
                    }
                }
            }
        }
        if (deleting) {
            FullScreenDialog({}, false) {
                AccountStatusPage(accountInfo, deleting = true) {
                    scope.launch {
                        AuthRepository.signOutLocal()
                        session++
                        community = null
                        errorMsg = null
                        setProfile(GuestArea.load(context))
                        stack.resetTo(Screen.Login)
                    }
                }
            }
        }
    }
}
