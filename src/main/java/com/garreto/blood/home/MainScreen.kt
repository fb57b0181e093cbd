/*
 * Builds the signed-in shell and its Home tab in Jetpack Compose. MainScreen runs start-up effects
 * (notification permission, push token, language sync, a one-time GPS relocation), then picks a
 * bottom bar or a side rail/drawer from navMode and hands every callback to the tab content.
 * HomeTab loads nearby open blood requests and the donor's own commitments in two effects keyed on
 * a shared reload counter, which retry, refresh and answer actions bump to re-run both loads.
 * Ambulance actions open screens by writing ids into AmbReqNav. mainNavItems decides whether the
 * Work tab appears, and MyRequestsScreen lists the user's own requests sorted for display.
 */
package com.garreto.blood.home

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.garreto.blood.R
import com.garreto.blood.account.BecomeDonorCard
import com.garreto.blood.account.GuestApi
import com.garreto.blood.account.LoginGate
import com.garreto.blood.ambulance.ActiveRequestBanner
import com.garreto.blood.ambulance.AmbReqNav
import com.garreto.blood.ambulance.AmbulanceRequestDialog
import com.garreto.blood.ambulance.rememberActiveAmbRequest
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.community.Tip
import com.garreto.blood.core.AppPrefs
import com.garreto.blood.core.Geo
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.data.LocationHelper
import com.garreto.blood.core.data.Photo
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.data.ProfileRepository
import com.garreto.blood.core.data.RequestRepository
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.FabScroll
import com.garreto.blood.core.ui.NavMode
import com.garreto.blood.core.ui.ProcessingCard
import com.garreto.blood.core.ui.RequestCard
import com.garreto.blood.core.ui.SideNav
import com.garreto.blood.core.ui.SmallFab
import com.garreto.blood.core.ui.navMode
import com.garreto.blood.core.ui.workSubItems
import com.garreto.blood.notify.Notifier
import com.garreto.blood.pharmacy.ServicesNav
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.WorkHomePrefs
import com.garreto.blood.work.WorkText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
fun HomeEmergencyBar(onAmbulance: () -> Unit, onBlood: () -> Unit) {
    val c = MaterialTheme.colorScheme
    // Both buttons carry weight 1f, so they split the width evenly after the 8dp gap.
    Row(
        Modifier.fillMaxWidth().height(IntrinsicSize.Min)
            .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 4.dp),
        // Intrinsic row height lets both buttons fill to the taller one.
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        EmergencyBarButton(
            tr("Ambulance", "অ্যাম্বুলেন্স"), R.drawable.ic_ambulance,
            c.primary, c.onPrimary, Modifier.weight(1f).testTag("home_ambulance"), onAmbulance,
        )
        EmergencyBarButton(
            tr("Need blood", "রক্ত লাগবে"), R.drawable.ic_bloodtype,
            c.primaryContainer, c.onPrimaryContainer, Modifier.weight(1f).testTag("home_blood"), onBlood,
        )
    }
}

@Composable
private fun EmergencyBarButton(
    text: String, icon: Int, bg: Color, fg: Color, modifier: Modifier, onClick: () -> Unit,
) {
    // Icon above a centered label of up to two lines.
    val shape = RoundedCornerShape(14.dp)
    // fillMaxHeight only works because the parent Row measures at IntrinsicSize.Min; heightIn
    // keeps at least 56dp when both labels are a single line.
    Surface(
        onClick = onClick,
        modifier = modifier.fillMaxHeight().heightIn(min = 56.dp),
        shape = shape,
        color = bg,
        contentColor = fg,
    ) {
        Column(
            Modifier.padding(horizontal = 4.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AppIcon(icon, null, Modifier.size(22.dp))
            Text(
                text,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 2,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

@Composable
fun HomeTab(
    profile: Profile,
    tab: Int,
    onOpenRequest: (String) -> Unit,
    onOpenMyRequest: (String) -> Unit,
    onNewRequest: () -> Unit,
    onChangeLocation: () -> Unit,
    onBecomeDonor: () -> Unit = {},
    onCallAmbulance: () -> Unit = {},
    onOpenMyRequests: () -> Unit = {},
    onOpenProfile: () -> Unit,
) {
    val guest = LoginGate.isGuest()
    // The state object is kept apart from the delegated var so it can be handed whole to CampsItem
    // below.
    val reloadState = remember { mutableIntStateOf(0) }
    var reload by reloadState
    val scope = rememberCoroutineScope()
    // Id of the commitment whose answer is being sent, or null; only that card shows as busy.
    var processingBusy by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var nearby by remember { mutableStateOf<List<Pair<BloodRequest, Double>>>(emptyList()) }
    var mine by remember { mutableStateOf<List<BloodRequest>>(emptyList()) }
    val groups = profile.effectiveViewGroups
    // Re-fetch when the reload counter, tab, location, groups, radius or guest state change.
    LaunchedEffect(reload, tab, profile.lat, profile.lng, groups, profile.maxKm, guest) {
        val lat = profile.lat
        val lng = profile.lng
        // Without a location nothing is fetched, and nearby keeps whatever it last held.
        if (lat == null || lng == null) { loading = false; return@LaunchedEffect }
        loading = true
        error = null
        try {
            // Guests go through GuestApi with only the location and radius, while signed-in users
            // also pass the view groups and their uid, or an empty string if none.
            nearby = if (guest) GuestApi.nearbyRequests(lat, lng, profile.maxKm)
            else RequestRepository.nearbyOpen(
                lat, lng, groups.toSet(), AuthRepository.currentUid.orEmpty(), profile.maxKm,
            )
            error = null
        } catch (e: Throwable) {
            // A timeout is treated as an ordinary load failure and shows the error, while any
            // other cancellation is rethrown so the coroutine actually stops.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            error = tr("Couldn't load requests", "রিকোয়েস্ট লোড হয়নি")
        }
        loading = false
    }
    // This donor's own in-progress commitments; on failure the previous list is kept.
    LaunchedEffect(reload, tab, profile.commitments, guest) {
        val uid = AuthRepository.currentUid
        // No user or no commitments clears the list rather than keeping stale entries.
        if (uid == null || profile.commitments.isEmpty()) { mine = emptyList(); return@LaunchedEffect }
        mine = try { RequestRepository.processing(uid, profile.commitments) }
        catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // Returning the current value leaves mine unchanged on failure.
            mine
        }
    }
    // Requests already shown as the donor's own commitments are left out of the nearby list.
    val myIds = mine.map { it.id }.toSet()
    // For example, nearby ids A, B and C with mine holding B leave A and C; the distance paired
    // with each request is kept.
    val requests = nearby.filter { it.first.id !in myIds }
    val avatar = remember(profile.photo) { Photo.decodeAvatar(profile.photo) }
    val context = LocalContext.current
    // Read once here and then refreshed on every resume by the lifecycle observer below.
    var notificationsOn by remember { mutableStateOf(Notifier.canNotify(context)) }
    // Saveable, so an open dialog survives configuration changes; the effect below closes it if
    // the user becomes a guest.
    var showAmb by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(guest) {
        if (guest) showAmb = false
    }
    val pendingAmb = rememberActiveAmbRequest(tab)
    // Key combines tab and reload so either change refreshes it; tab 2 with reload 5 gives 2005.
    val ongoing = rememberOngoing(tab * 1000 + reload)
    val listState = rememberLazyListState()
    val threshDp = 96.dp
    // 96dp serves both as bottom list padding and as the visibility threshold; at density 2 it is
    // 192px.
    val threshPx = with(LocalDensity.current) { threshDp.toPx() }
    // True while the "ongoing" item is (mostly) on screen.
    val ongoingVisible by remember {
        derivedStateOf {
            // At 192px, an ongoing item whose top sits at offset -150 still counts as visible, and
            // one at -200 does not.
            listState.layoutInfo.visibleItemsInfo.any { it.key == "ongoing" && it.offset > -threshPx }
        }
    }
    val ambulance = ongoing.ambulance
    // A blank place name counts as no location.
    val placeName = profile.placeName?.takeIf { !it.isBlank() }

    // Open the known ambulance request; otherwise ask for a location first, then a login.
    fun openAmbulance() {
        // The ongoing ambulance takes precedence over the pending one; the location check and the
        // login gate apply only when neither exists.
        val id = ambulance?.id ?: pendingAmb?.id
        if (id != null) {
            AmbReqNav.open.value = id
            return
        }
        if (placeName == null) {
            onChangeLocation()
            return
        }
        LoginGate.require(tr("Log in to call an ambulance", "অ্যাম্বুলেন্স ডাকতে লগইন করুন")) {
            showAmb = true
        }
    }

    // Re-read the notification permission whenever Home resumes, so a change made in
    // system settings updates the banner without a restart.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val obs = LifecycleEventObserver { _, e ->
            if (e == Lifecycle.Event.ON_RESUME) notificationsOn = Notifier.canNotify(context)
        }
        lifecycleOwner.lifecycle.addObserver(obs)
        // Removing the observer on dispose or owner change stops stale owners from updating this
        // state.
        onDispose { lifecycleOwner.lifecycle.removeObserver(obs) }
    }
    Column(Modifier.fillMaxSize()) {
        HomeEmergencyBar(onAmbulance = { openAmbulance() }, onBlood = onNewRequest)
        // Active ambulance request, unless the ongoing item already shows it on screen.
        if (!guest) {
            if (ambulance != null) {
                // Hidden while the ongoing card itself is in view, to avoid showing the same
                // request twice.
                if (!ongoingVisible) {
                    Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp).testTag("home_amb_active")) {
                        ActiveRequestBanner(
                            ambulance.state,
                            ambulance.name.ifBlank { null },
                            ambulance.offers,
                        ) { AmbReqNav.open.value = ambulance.id }
                    }
                }
            } else if (!ongoing.knowsAmbulance && pendingAmb != null) {
                Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp).testTag("home_amb_active")) {
                    ActiveRequestBanner(pendingAmb) { AmbReqNav.open.value = pendingAmb.id }
                }
            }
        }
        Box(Modifier.weight(1f).fillMaxWidth().nestedScroll(FabScroll.connection)) {
            LazyColumn(
                Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = threshDp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keyed "ongoing" so the visibility check above can find it among visible items.
                if (!guest) item(key = "ongoing") {
                    OngoingCardItem(ongoing, onOpenMyRequest, onOpenMyRequests)
                }
                // Non-donors, guests included, see the offer to become a donor.
                if (!profile.isDonor()) item(key = "donor_card") {
                    BecomeDonorCard(onBecomeDonor)
                }
                // Only signed-in donors get the reminder, as only they rely on nearby alerts.
                if (!guest && profile.isDonor() && !notificationsOn) item(key = "notify_off") {
                    PadBlock(
                        padding = PaddingValues(0.dp),
                        fillMaxWidth = true,
                    ) {
                        Banner(
                            title = tr("Notifications are off", "ন্যাবার্তা বন্ধ আছে"),
                            message = tr(
                                "You won't get alerts when someone near you needs blood. Turn it on to show the OS prompt.",
                                "আপনার আশেপাশে কেউ রক্ত চাইলে আপনি আর অ্যালার্ট পাবেন না। ওএস প্রমাট দেখতে চালু করুন।",
                            ),
                            actionLabel = tr("Turn on", "চালু করুন"),
                            onAction = { Notifier.openSystemSettings(context) },
                        )
                    }
                }
                if (mine.isNotEmpty()) {
                    items(mine, key = { "p_" + it.id }) { r ->
                        // Sends the donor's answer, drops the commitment and reloads the lists.
                        fun answer(op: String) {
                            // Runs in the screen's scope, so leaving Home cancels the send.
                            scope.launch {
                                processingBusy = r.id
                                try {
                                    ServerApi.updateResponse(r.id, op)
                                    val uid = AuthRepository.currentUid
                                    // The commitment is dropped only after the server call
                                    // succeeds; a throw skips it.
                                    if (uid != null) ProfileRepository.removeCommitments(uid, listOf(r.id))
                                } catch (e: Throwable) {
                                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                    Toast.makeText(context, e.userText(), Toast.LENGTH_LONG).show()
                                }
                                // Clears busy only if no other card took it over meanwhile, then
                                // reloads whether or not the call failed.
                                if (processingBusy == r.id) processingBusy = null
                                reload++
                            }
                        }
                        ProcessingCard(
                            r,
                            busy = processingBusy == r.id,
                            onOpen = { onOpenRequest(r.id) },
                            onAnswer = ::answer,
                        )
                    }
                }
                item {
                    // Refresh bumps the same counter, re-running both loads and the ongoing data.
                    LocationHeader(profile, onChangeLocation, onRefresh = { reload++ })
                }
                item(key = "update", content = updateBanner)
                item(key = "emergency") {
                    EmergencySection(tab, reload, profile)
                }
                // A spinner appears only when nothing is shown yet; a reload with existing
                // requests keeps them visible while loading.
                if (loading && requests.isEmpty()) {
                    item(content = loadingBoxItem)
                } else if (error != null) {
                    item {
                        Banner(
                            title = tr("Could not load requests", "অনুরোধগুলি লোড হয়নি"),
                            message = error.orEmpty(),
                            actionLabel = tr("Retry", "আবার চেষ্টা করুন"),
                            onAction = { reload++ },
                        )
                    }
                } else if (requests.isEmpty()) {
                    // When the list is empty, the card offers the new-request action in place of
                    // the FAB below.
                    item { NoRequestsCard(profile, onNewRequest) }
                } else items(requests, key = { it.first.id }) { (r, dist) ->
                    RequestCard(r, dist) { onOpenRequest(r.id) }
                }
                val lat = profile.lat
                val lng = profile.lng
                // Camps need coordinates and a signed-in user; CampsItem gets the reload state
                // object itself.
                if (!guest && lat != null && lng != null) item(key = "camps") {
                    CampsItem(lat, lng, tab, reloadState)
                }
            }
            // The FAB appears only alongside a non-empty list.
            if (requests.isNotEmpty()) {
                SmallFab(
                    tr("Request", "রিকোয়েস্ট"),
                    R.drawable.ic_add,
                    onNewRequest,
                    Modifier.align(Alignment.BottomEnd).padding(16.dp),
                    false,
                )
            }
        }
    }
    // Re-checks guest and place name, since either can change while the dialog flag is set.
    if (showAmb && !guest && placeName != null) {
        AmbulanceRequestDialog(
            profile, placeName, null, null, null, null,
            { showAmb = false },
            { id: String ->
                showAmb = false
                // A sent request is the active one; the request screen opens with its id.
                AmbReqNav.active.value = id
                AmbReqNav.open.value = id
            },
            {
                // This path closes the dialog and passes control to onCallAmbulance.
                showAmb = false
                onCallAmbulance()
            },
        )
    }
}

@Composable
fun MainScreen(
    profile: Profile,
    tab: Int,
    onTabChange: (Int) -> Unit,
    onOpenRequest: (String) -> Unit,
    onOpenMyRequest: (String) -> Unit,
    onOpenMyRequests: () -> Unit,
    onNewRequest: () -> Unit,
    onEditProfile: () -> Unit,
    onChangeLocation: () -> Unit,
    onProfileChanged: (Profile) -> Unit,
    onLogout: () -> Unit,
    onOpenAdmin: () -> Unit,
    onOpenSettings: () -> Unit,
    me: CommunityMe?,
    refreshKey: Int,
    contentRefreshKey: Int,
    onCommunityChanged: (CommunityMe) -> Unit,
    onOpenQuestion: (String) -> Unit,
    onAsk: () -> Unit,
    onOpenTip: (Tip) -> Unit,
    onPostTip: () -> Unit,
    onOpenMyAppointments: () -> Unit,
    onEditChamber: () -> Unit,
    onOpenBusiness: (String) -> Unit = {},
    onOpenNotifications: () -> Unit = {},
    onLogin: () -> Unit = {},
    onOpenRequestGuest: (String) -> Unit = {},
    onBecomeDonor: () -> Unit = {},
    onOpenWork: (String) -> Unit = {},
) {
    val ctx = LocalContext.current
    val guest = LoginGate.isGuest()
    val permLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }

    // Ask for the notification permission (Android 13+), not for guests.
    LaunchedEffect(guest) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
        // versions skip the prompt.
        if (!guest && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) permLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    // Register this device's push token; skipped for guests.
    LaunchedEffect(guest) {
        if (!guest) {
            try {
                Notifier.syncToken()
            } catch (e: Throwable) {
                // Failures are swallowed; only real cancellation is rethrown.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }
    }
    // Sync the chosen app language to the server profile.
    val lang by AppPrefs.lang
    // Keyed on guest too, so logging in re-runs the save with the new uid.
    LaunchedEffect(lang, guest) {
        val uid = AuthRepository.currentUid ?: return@LaunchedEffect
        try {
            ProfileRepository.saveLang(uid, lang.code)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    // Auto-locate on open (only for GPS-sourced locations + when permission given).
    val latestProfile by rememberUpdatedState(profile)
    LaunchedEffect(Unit) {
        val uid = AuthRepository.currentUid ?: return@LaunchedEffect
        // The first composition's profile decides the source; manually set locations are never
        // overwritten.
        if (profile.locationSource != "gps" || !LocationHelper.hasPermission(ctx)) return@LaunchedEffect
        try {
            val loc = LocationHelper.current(ctx) ?: return@LaunchedEffect
            val m = Districts.atOrNull(ctx, loc.first, loc.second)
            if (m == null) {
                // No known district at this fix: keep the stored location.
                Toast.makeText(ctx, Districts.outsideText(), Toast.LENGTH_LONG).show()
                return@LaunchedEffect
            }
            // The raw fix is sent to the server, while the local copy below stores Geo.round
            // values and the district's bn name.
            ProfileRepository.saveLocation(uid, loc.first, loc.second, m.bn, "gps")
            // Copying latestProfile keeps any edits made while the location was being fetched.
            onProfileChanged(latestProfile.copy(lat = Geo.round(loc.first), lng = Geo.round(loc.second), placeName = m.bn))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    // Compact windows use the bottom bar; wider ones get the side rail/drawer instead.
    val items = mainNavItems()
    val avatar = remember(profile.photo) { Photo.decodeAvatar(profile.photo) }
    val mode = navMode()
    // Opens the ambulance call on the Services tab.
    val openAmbulanceCall = remember(onTabChange) {
        {
            // The target is set before switching so the Services screen sees it on arrival; index
            // 3 is Services in mainNavItems' list.
            ServicesNav.target.value = "amb_call"
            onTabChange(3)
        }
    }
    Row(Modifier.fillMaxSize()) {
        if (mode != NavMode.BAR) {
            // Work sub-items are passed only in drawer mode; the rail gets an empty list.
            SideNav(
                mode, items, tab, onTabChange,
                workItems = if (mode == NavMode.DRAWER) workSubItems() else emptyList(),
                onWorkSelect = onOpenWork,
            )
        }
        Scaffold(
            Modifier.weight(1f),
            topBar = {
                MainScreenHeader(mode, guest, onOpenSettings, onLogin, me, onOpenNotifications, onTabChange, avatar)
            },
            bottomBar = { if (mode == NavMode.BAR) ModernNavBar(items, tab, onTabChange) },
        ) { p ->
            MainScreenTabsContent(
                p, tab, profile, contentRefreshKey, me, onOpenMyRequests, onOpenMyAppointments, refreshKey, guest,
                onOpenRequestGuest, onOpenRequest, onOpenMyRequest, onOpenQuestion, onOpenTip, onCommunityChanged,
                onEditProfile, onNewRequest, onPostTip, onAsk, onOpenSettings, onProfileChanged, onLogout, onOpenAdmin,
                onChangeLocation, onBecomeDonor, onEditChamber, openAmbulanceCall, onOpenBusiness, onOpenWork, onTabChange,
            )
        }
    }
}

@Composable
fun MenuAvatar(bitmap: ImageBitmap?) {
    val c = MaterialTheme.colorScheme
    // 32dp avatar with a small menu badge at the bottom-end.
    Box(Modifier.size(36.dp)) {
        // Without a bitmap, a person icon on a 32dp tinted circle takes the avatar's place.
        if (bitmap != null) {
            Image(
                bitmap, null,
                Modifier.size(32.dp).align(Alignment.TopStart).clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        } else {
            Box(
                Modifier.size(32.dp).align(Alignment.TopStart).clip(CircleShape).background(c.surfaceContainerHighest),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(R.drawable.ic_person_filled, null, Modifier.size(22.dp), tint = c.onSurfaceVariant)
            }
        }
        // The 17dp badge overlaps the avatar's corner; the 1.5dp padding between the two clips
        // leaves a ring in the background colour, so the inner circle is 14dp.
        Box(
            Modifier.size(17.dp).align(Alignment.BottomEnd).clip(CircleShape)
                .background(c.background).padding(1.5.dp).clip(CircleShape)
                .background(c.surfaceContainerHighest),
            contentAlignment = Alignment.Center,
        ) { AppIcon(R.drawable.ic_menu_round, null, Modifier.size(11.dp), tint = c.onSurface) }
        // The images pass null descriptions, so this overlay gives the whole avatar one accessible
        // label.
        Box(Modifier.matchParentSize().semantics { contentDescription = tr("Settings and profile", "সেটিংস ও প্রোফাইল") })
    }
}

@Composable
fun ModernNavBar(
    items: List<NavItem>,
    selected: Int,
    onTabChange: (Int) -> Unit,
) {
    val c = MaterialTheme.colorScheme
    // Label scale, reset whenever the number of items changes.
    val labelScale = remember(items.size) { mutableStateOf(1f) }
    val labelSmall = MaterialTheme.typography.labelSmall
    // ModernNavBarContent returns a composable lambda, which is invoked here inside the Surface.
    Surface(color = c.surface, content = { ModernNavBarContent(c, items, selected, onTabChange, labelSmall, labelScale)() })
}

@Composable
fun MyRequestsScreen(
    onOpenMyRequest: (String) -> Unit,
    onNewRequest: () -> Unit,
    onBack: () -> Unit,
) {
    val loadingState = remember { mutableStateOf(true) }
    var loading by loadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val mineState = remember { mutableStateOf<List<BloodRequest>>(emptyList()) }
    var mine by mineState
    LaunchedEffect(Unit) {
        // With no signed-in user the effect stops before clearing loading.
        val uid = AuthRepository.currentUid ?: return@LaunchedEffect
        try {
            // Active requests come first, each group newest first; two active and one closed give
            // active-new, active-old, closed.
            mine = RequestRepository.mine(uid)
                .sortedWith(compareByDescending<BloodRequest> { it.isActive }.thenByDescending { it.createdAtMillis })
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // The partly filled list is untouched; only the error is set.
            error = tr("Couldn't load", "লোড হয়নি")
        }
        loading = false
    }
    // Counted from the loaded list, so it is 0 while loading, which is why the FAB also checks
    // loading.
    val activeCount = mine.count { it.isActive }
    Scaffold(
        Modifier.nestedScroll(FabScroll.connection),
        topBar = { BackTopBar(tr("My Requests", "আমার রিকোয়েস্ট"), onBack) },
        // No new request while two are active, and none before the list has loaded.
        floatingActionButton = {
            if (!loading && activeCount < 2) {
                SmallFab(tr("Request", "রিকোয়েস্ট"), R.drawable.ic_add, onNewRequest, Modifier, false)
            }
        },
    ) { p -> MyRequestsContent(activeCount, { r -> onOpenMyRequest(r.id) }, loadingState, errorState, mineState)(p) }
}

/** Main navigation destinations, shared by the bottom bar and the side rail/drawer.
 *  The Work tab is added for members who have work. */
@Composable
fun mainNavItems(): List<NavItem> {
    val ctx = LocalContext.current
    val guest = LoginGate.isGuest()
    val uid = LoginGate.uid.value
    // Cached flag from the last session, re-read whenever the signed-in user changes.
    val cached = remember(uid) { WorkHomePrefs.cachedHas(ctx) }
    val has = MyWork.has
    val settled = MyWork.settled
    LaunchedEffect(has, settled, uid) {
        // Persist once the state is known, so the next start can show the tab right away.
        if (!guest && (has || settled)) WorkHomePrefs.setHas(ctx, has)
    }
    // Shown while the member has work, or while unsettled unless the cache says no.
    val showWork = !guest && (has || (!settled && cached != false))
    val base = listOf(
        NavItem(tr("Home", "হোম"), R.drawable.ic_nav_home_fill, R.drawable.ic_nav_home),
        NavItem(tr("Appointment", "অ্যাপয়েন্টমেন্ট"), R.drawable.ic_nav_event_fill, R.drawable.ic_nav_event),
        NavItem(tr("Health", "স্বাস্থ্য"), R.drawable.ic_nav_health_fill, R.drawable.ic_nav_health),
        NavItem(tr("Services", "সেবা"), R.drawable.ic_nav_services_fill, R.drawable.ic_nav_services),
    )
    // Work is appended last, so the first four indices stay fixed; MainScreen relies on Services
    // being 3.
    return if (showWork) base + NavItem(
        WorkText.tab(), R.drawable.ic_nav_work_fill, R.drawable.ic_nav_work,
    ) else base
}
