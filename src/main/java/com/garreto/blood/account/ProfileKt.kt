/*
 * Renders the signed-in user's account tab as one scrolling column. It shows the avatar with
 * upload and removal, the donor eligibility card, personal details, team invites, work prompts and
 * a list of actions, with dialogs drawn on top. The screen never changes `profile` or `community`
 * itself. It hands edited copies to `onProfileChanged` and `onCommunityChanged`, and the caller
 * owns the data. Local `remember` flags open and close each dialog. Shared holders such as
 * `WorkNav`, `MyWork`, `RxNav` and `HelpNav` carry state across screens. Network work runs in
 * `rememberCoroutineScope` or `LaunchedEffect`, where real cancellation is rethrown and other
 * failures land in `errorMsg`. `ActionRow` and `badgeName` are the row and label helpers used by
 * the action list.
 */
package com.garreto.blood.account

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.blood.MembershipsSection
import com.garreto.blood.community.BadgeApplyDialog
import com.garreto.blood.community.BadgeChip
import com.garreto.blood.community.BadgeState
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.core.Dismissed
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.data.Photo
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.BloodGroupBadge
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoLine
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Practice
import com.garreto.blood.doctor.SafetyWatchRow
import com.garreto.blood.doctor.TitleGuard
import com.garreto.blood.rx.RxApi
import com.garreto.blood.rx.RxDoctor
import com.garreto.blood.rx.RxNav
import com.garreto.blood.settings.IntervalText
import com.garreto.blood.shop.offline.OfflineLogoutDialog
import com.garreto.blood.support.HelpNav
import com.garreto.blood.work.BusinessQuestionCard
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.StaffInvitesSection
import com.garreto.blood.work.WorkNav
import com.garreto.blood.work.phoneText
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

@Composable
fun ProfileTab(
    profile: Profile,
    community: CommunityMe?,
    onCommunityChanged: (CommunityMe) -> Unit,
    onEditProfile: () -> Unit,
    onOpenMyRequests: () -> Unit,
    onOpenMyAppointments: () -> Unit,
    onOpenSettings: () -> Unit,
    onProfileChanged: (Profile) -> Unit,
    onLogout: () -> Unit,
    onOpenAdmin: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // `Rules.donorCard` returns a pair: the card state picks colour, headline and icon below, and
    // the optional second value becomes an extra line under the headline.
    val (cardState, cardLine) = Rules.donorCard(profile)
    // Keyed on `profile.photo`, so the avatar is decoded again only when the photo value changes,
    // not on every recomposition; a null result means the placeholder icon is drawn.
    val bitmap = remember(profile.photo) { Photo.decodeAvatar(profile.photo) }
    var uploading by remember { mutableStateOf(false) }
    var showPhotoDialog by remember { mutableStateOf(false) }
    // These four are kept as `MutableState` objects, not delegated vars, because they are passed
    // to `ProfileTabActions`, which sets them, while the dialog blocks after the column read
    // `.value`.
    val showDemoSwitch = remember { mutableStateOf(false) }
    val showLogoutAll = remember { mutableStateOf(false) }
    val showOfflineLogout = remember { mutableStateOf(false) }
    val showEmailChange = remember { mutableStateOf(false) }
    var showBadgeDialog by remember { mutableStateOf(false) }
    // Opened from the Work hub: show the badge dialog once unless a request is
    // already pending, then consume the flag.
    val badgeAsk = WorkNav.openBadge.value
    // Keyed on the badge status as well, so the effect runs again if the community data arrives or
    // changes while the flag is still set.
    LaunchedEffect(badgeAsk, community?.badge?.status) {
        if (badgeAsk) {
            val badge = community?.badge
            // A null badge passes the check, since a null status is not "pending" and a null
            // `changePending` is not true; a user with no badge at all therefore gets the dialog.
            if (badge?.status != "pending" && badge?.changePending != true) {
                showBadgeDialog = true
            }
            // The flag is cleared whether or not the dialog opened, so a pending request simply
            // swallows the request to open it.
            WorkNav.openBadge.value = false
        }
    }
    var showDonationDate by remember { mutableStateOf(false) }
    var showCorrection by remember { mutableStateOf(false) }
    // The business question is asked once per account; a dismissal is remembered.
    val businessKey = "business_q_" + (AuthRepository.currentUid ?: "")
    // `Dismissed.isOn` is read only on first composition; after that the local var alone hides the
    // card, and the click handler at 354 keeps the stored flag and this var in step.
    var businessDismissed by remember { mutableStateOf(Dismissed.isOn(context, businessKey)) }
    val hasBusiness = MyWork.summary.value.hasBusiness
    // `Unit` runs this once per entry into composition, and only when `MyWork` has not loaded yet,
    // so returning to the tab does not refetch.
    LaunchedEffect(Unit) { if (!MyWork.loaded.value) MyWork.refresh(community?.approved) }
    var assisting by remember { mutableStateOf(false) }
    var invites by remember { mutableStateOf<List<RxDoctor>>(emptyList()) }
    var inviteBusy by remember { mutableStateOf(false) }
    var assistReload by remember { mutableStateOf(0) }
    // Changing `assistReload` restarts this effect and refetches; `respondInvite` bumps it after a
    // successful reply.
    LaunchedEffect(assistReload) {
        val result = try {
            Result.success(RxApi.assistingAll())
        } catch (e: Throwable) {
            // Real cancellation propagates; a timeout counts as an ordinary failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // On failure nothing is assigned, so `assisting` and `invites` keep their previous values,
        // an empty list on the first load.
        result.onSuccess { (mine, pending) ->
            assisting = mine.isNotEmpty()
            invites = pending
        }
    }
    var errorMsg by remember { mutableStateOf<String?>(null) }

    // The picker hands back a null uri when the user backs out; that case and a missing uid both
    // do nothing.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        val uid = AuthRepository.currentUid
        if (uri != null && uid != null) {
            scope.launch {
                uploading = true
                errorMsg = null
                try {
                    val photo = Photo.uploadAvatar(context, uri, uid)
                    // The uploaded photo goes back to the caller inside a copy of the profile; the
                    // avatar only changes once the caller passes that new profile down and the
                    // keyed `remember` at 103 decodes it.
                    onProfileChanged(profile.copy(photo = photo))
                } catch (e: Exception) {
                    // `TimeoutCancellationException` also subclasses `CancellationException`, so a
                    // timeout inside the upload is rethrown here, not shown as an error.
                    if (e is CancellationException) throw e
                    errorMsg = e.userText()
                } finally {
                    // In `finally`, so the spinner clears and the avatar becomes clickable again
                    // after success, failure or cancellation.
                    uploading = false
                }
            }
        }
    }

    // Shared by the avatar tap, the camera button and the photo dialog, so all three open the same
    // picker.
    fun pickPhoto() {
        picker.launch(PickVisualMediaRequest())
    }

    // Sends the accept or decline for one doctor's invite. On success it reloads the invite list
    // and the work summary; on failure it shows the error text.
    fun respondInvite(d: RxDoctor, accept: Boolean) {
        scope.launch {
            // A single busy flag covers every invite row, so Accept and Decline on all rows stay
            // disabled while any one reply is in flight.
            inviteBusy = true
            errorMsg = null
            val result = try {
                Result.success(RxApi.teamRespond(d.uid, accept))
            } catch (e: Throwable) {
                // Real cancellation propagates; a timeout counts as an ordinary failure.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result.onSuccess {
                // Incrementing the key restarts the effect at 134, so the answered invite drops
                // out of the list once the server reflects it.
                assistReload++
                MyWork.refresh(community?.approved)
            }.onFailure {
                errorMsg = it.userText()
            }
            inviteBusy = false
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                tr("Settings", "\u09b8\u09c7\u099f\u09bf\u0982\u09b8"),
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // `BottomEnd` alignment places the smaller camera circle over the lower-right edge of
            // the 104dp avatar.
            Box(contentAlignment = Alignment.BottomEnd) {
                Box(
                    modifier = Modifier.size(104.dp).clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                        .clickable(enabled = !uploading) {
                            // With no photo there is nothing to remove, so the tap goes straight
                            // to the picker; with a photo it opens the change-or-remove dialog.
                            if (bitmap == null) {
                                pickPhoto()
                            } else {
                                showPhotoDialog = true
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // Drawing order: the spinner takes priority over any photo, and the person
                    // icon shows only when there is no upload and no decoded bitmap.
                    if (uploading) {
                        CircularProgressIndicator(modifier = Modifier.size(32.dp))
                    } else if (bitmap != null) {
                        Image(
                            bitmap = bitmap,
                            contentDescription = tr("Profile photo", "\u09aa\u09cd\u09b0\u09cb\u09ab\u09be\u0987\u09b2\u09c7\u09b0 \u099b\u09ac\u09bf"),
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    } else {
                        AppIcon(
                            icon = R.drawable.ic_person_filled,
                            contentDescription = null,
                            modifier = Modifier.size(56.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                Box(
                    modifier = Modifier.size(34.dp).clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary)
                        .clickable(enabled = !uploading) { pickPhoto() },
                    contentAlignment = Alignment.Center,
                ) {
                    AppIcon(
                        icon = R.drawable.ic_photo_camera,
                        contentDescription = tr("Change photo", "\u099b\u09ac\u09bf \u09ac\u09a6\u09b2\u09be\u09a8"),
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.onPrimary,
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            Text(
                text = profile.name,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )
            val approvedBadge = community?.approvedBadge
            // The chip appears only when the community data has an approved badge; the label comes
            // from the badge record, which may differ from the approved one.
            if (approvedBadge != null) {
                Spacer(Modifier.height(6.dp))
                val priorEra = community?.badge
                // With no badge on record, or no practitioner label, the chip gets an empty label.
                BadgeChip(approvedBadge, if (priorEra != null) {
                    TitleGuard.practitionerLabel(priorEra.type, priorEra.system, priorEra.typeLabel, priorEra.typeLabelEn).orEmpty()
                } else null ?: "")
            }
            val active = AuthRepository.currentEmail
            // Shown only when the auth layer reports an email for the current session.
            if (active != null) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = active,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // One shared message slot: photo upload, photo removal and invite replies all write to
            // `errorMsg` and clear it when they start.
            ErrorText(errorMsg)
        }
        // Users who are not donors get the join card instead of the eligibility card. The
        // donor-only "Update last donation" row at 437 follows the same check.
        if (!profile.isDonor()) {
            BecomeDonorCard {
                LoginGate.require(tr("Add your donor details", "\u09b0\u0995\u09cd\u09a4\u09a6\u09be\u09a4\u09be\u09b0 \u09a4\u09a5\u09cd\u09af \u09a6\u09bf\u09a8"), true) {}
            }
        } else {
        Card(
            modifier = Modifier.fillMaxWidth().testTag("donor_card"),
            colors = CardDefaults.cardColors(
                containerColor = if (cardState == Rules.CardState.OK) {
                    MaterialTheme.colorScheme.tertiaryContainer
                } else {
                    MaterialTheme.colorScheme.surfaceContainerHigh
                },
            ),
        ) {
            Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                BloodGroupBadge(profile.bloodGroup, 56.dp)
                Spacer(Modifier.width(16.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // `when` covers all three `CardState` values with no `else`; REST takes its
                    // text from `IntervalText.resting()` and the other two use fixed strings.
                    val quotedValue = when (cardState) {
                        Rules.CardState.OK ->
                            tr("You can donate now", "\u098f\u0996\u09a8 \u09b0\u0995\u09cd\u09a4 \u09a6\u09bf\u09a4\u09c7 \u09aa\u09be\u09b0\u09ac\u09c7\u09a8")
                        Rules.CardState.REST ->
                            IntervalText.resting()
                        Rules.CardState.WAIT ->
                            tr("Not eligible right now", "\u098f\u0996\u09a8 \u09b0\u0995\u09cd\u09a4 \u09a6\u09bf\u09a4\u09c7 \u09aa\u09be\u09b0\u09ac\u09c7\u09a8 \u09a8\u09be")
                    }
                    Text(
                        text = quotedValue,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    if (cardLine != null) {
                        Text(
                            text = cardLine,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // The check icon only for OK; both REST and WAIT show the clock icon.
                AppIcon(
                    icon = if (cardState == Rules.CardState.OK) {
                        R.drawable.ic_check_circle
                    } else {
                        R.drawable.ic_schedule
                    },
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                )
            }
        }
        }
        val knowledgePost = MyWork.error.value
        // A non-null `MyWork.error` shows an error card whose Retry button calls the same refresh
        // as the initial load.
        if (knowledgePost != null) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
            ) {
                Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = knowledgePost,
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onErrorContainer,
                    )
                    TextButton(onClick = { scope.launch { MyWork.refresh(community?.approved) } }) {
                        Text(tr("Retry", "আবার চেষ্টা করুন"))
                    }
                }
            }
        }
        // Waiting for `loaded` keeps the card from flashing up before the work summary is known,
        // since `hasBusiness` is not settled until then.
        if (MyWork.loaded.value && !hasBusiness && !businessDismissed) {
            BusinessQuestionCard(
                { WorkNav.startJoin() },
                {
                    // Stores the dismissal under the per-account key, then flips the local var so
                    // the card disappears in this composition without rereading storage.
                    Dismissed.set(context, businessKey)
                    businessDismissed = true
                },
            )
        }
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
            ),
        ) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // A null `lastDonationMillis` falls back to the "Never" text instead of a date.
                val lib = profile.lastDonationMillis
                    ?.let { Rules.formatDate(it) }
                    ?: tr("Never", "\u0995\u0996\u09a8\u09cb \u09a6\u09c7\u09a8\u09a8\u09bf")
                InfoLine(
                    R.drawable.ic_history,
                    tr("Last donation", "\u09b6\u09c7\u09b7 \u09b0\u0995\u09cd\u09a4\u09a6\u09be\u09a8"),
                    lib,
                )
                // `toInt()` truncates, so an age of 29.9 is shown as 29; a null from `ageYears`
                // leaves this part out.
                val appState = Rules.ageYears(profile.birthDateMillis)
                    ?.let { num(it.toInt()) + tr(" yrs", " \u09ac\u099b\u09b0") }
                val source = profile.weightKg
                    ?.let { num(it.toInt()) + tr(" kg", " \u0995\u09c7\u099c\u09bf") }
                InfoLine(
                    R.drawable.ic_person_outline,
                    tr("Age \u00b7 Weight", "\u09ac\u09af\u09bc\u09b8 \u00b7 \u0993\u099c\u09a8"),
                    listOfNotNull(appState, source)
                        .joinToString(" \u00b7 "),
                )
                InfoLine(
                    R.drawable.ic_call,
                    tr("Phone", "\u09ab\u09cb\u09a8"),
                    phoneText(profile.phone),
                )
                InfoLine(
                    R.drawable.ic_location_on,
                    tr("Area", "\u098f\u09b2\u09be\u0995\u09be"),
                    Districts.label(profile.placeName),
                )
            }
        }
        SafetyWatchRow()

        // The invite card is hidden while the list is empty, which includes the time before the
        // first fetch finishes and any failed fetch.
        if (invites.isNotEmpty()) {
            Card(
                modifier = Modifier.fillMaxWidth().testTag("team_invites"),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
            ) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    invites.forEach { d ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = d.name,
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.weight(1f),
                            )
                            TextButton(
                                enabled = !inviteBusy,
                                onClick = { respondInvite(d, true) },
                            ) { Text(tr("Accept", "\u0997\u09cd\u09b0\u09b9\u09a3")) }
                            TextButton(
                                enabled = !inviteBusy,
                                onClick = { respondInvite(d, false) },
                            ) { Text(tr("Decline", "\u09aa\u09cd\u09b0\u09a4\u09cd\u09af\u09be\u0996\u09cd\u09af\u09be\u09a8")) }
                        }
                    }
                }
            }
        }

        // Staff invites are handled elsewhere; the callback only refreshes `MyWork`, so the work
        // summary and business prompt reflect the new state.
        StaffInvitesSection { MyWork.refresh(community?.approved) }

        MembershipsSection()

        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
            ),
        ) {
            Column(modifier = Modifier.padding(vertical = 8.dp)) {
                ActionRow(R.drawable.ic_person_outline, tr("Edit profile", "প্রোফাইল সম্পাদনা"), null, onEditProfile, testTag = "edit_profile")
                if (profile.isDonor()) {
                    ActionRow(R.drawable.ic_history, tr("Update last donation", "শেষ রক্তদান হালনাগাদ"), null, { showDonationDate = true })
                }
                ActionRow(R.drawable.ic_history, tr("My requests", "আমার অনুরোধ"), null, onOpenMyRequests)
                ActionRow(R.drawable.ic_schedule, tr("My appointments", "আমার অ্যাপয়েন্টমেন্ট"), null, onOpenMyAppointments)
                // Navigation is requested by writing to the shared `RxNav.open` holder, not by a
                // callback; `HelpNav.open` at 451 works the same way.
                ActionRow(R.drawable.ic_prescription, tr("My prescriptions", "আমার প্রেসক্রিপশন"), null, { RxNav.open.value = "mine" })
                // The subtitle names the approved badge through `badgeName`; with no approved
                // badge the row shows the title alone.
                ActionRow(
                    R.drawable.ic_check_circle,
                    tr("Professional badge", "পেশাগত ব্যাজ"),
                    community?.approved?.let { badgeName(it) },
                    { showBadgeDialog = true },
                )
                ActionRow(R.drawable.ic_person_outline, tr("Request a correction", "সংশোধনের অনুরোধ"), null, { showCorrection = true })
                ActionRow(R.drawable.ic_schedule, tr("Settings", "\u09b8\u09c7\u099f\u09bf\u0982\u09b8"), null, onOpenSettings)
                ActionRow(R.drawable.ic_info, tr("Help & appeals", "সাহায্য ও আপিল"), null, { HelpNav.open.value = "" })
                ActionRow(R.drawable.ic_person_outline, tr("Admin", "অ্যাডমিন"), null, onOpenAdmin)
            }
        }

        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
            ),
        ) {
            Column(modifier = Modifier.padding(vertical = 8.dp)) {
                // `ProfileTabActions` receives the logout callback and the four state holders, and
                // opens dialogs by setting them; the matching dialogs are drawn after the column.
                ProfileTabActions(onLogout, showDemoSwitch, showOfflineLogout, showLogoutAll, showEmailChange)
            }
        }
    }

    // Each dialog appears while its flag is true, and its close callback sets the flag back to
    // false.
    if (showDemoSwitch.value) {
        DemoSwitchDialog { showDemoSwitch.value = false }
    }
    if (showLogoutAll.value) {
        LogoutAllDialog { showLogoutAll.value = false }
    }
    if (showOfflineLogout.value) {
        // The first callback just closes the dialog. The second closes it and then calls
        // `onLogout`, so the dialog is gone before the caller leaves the screen.
        OfflineLogoutDialog(
            { showOfflineLogout.value = false },
            {
                showOfflineLogout.value = false
                onLogout()
            },
        )
    }
    if (showEmailChange.value) {
        EmailChangeDialog { showEmailChange.value = false }
    }
    if (showPhotoDialog) {
        // The confirm button changes the photo and the dismiss button removes it; tapping outside
        // only closes the dialog.
        AlertDialog(
            onDismissRequest = { showPhotoDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showPhotoDialog = false
                    pickPhoto()
                }) { Text(tr("Change photo", "\u099b\u09ac\u09bf \u09ac\u09a6\u09b2\u09be\u09a8")) }
            },
            dismissButton = {
                TextButton(onClick = {
                    showPhotoDialog = false
                    scope.launch {
                        errorMsg = null
                        try {
                            // The caller gets a photo-less profile only after the removal
                            // succeeds; on failure the old avatar stays and the error text is
                            // shown.
                            Photo.removeAvatar()
                            onProfileChanged(profile.copy(photo = null))
                        } catch (e: Exception) {
                            if (e is CancellationException) throw e
                            errorMsg = e.userText()
                        }
                    }
                }) { Text(tr("Remove photo", "ছবি মুছুন")) }
            },
            title = { Text(tr("Profile photo", "\u09aa\u09cd\u09b0\u09cb\u09ab\u09be\u0987\u09b2\u09c7\u09b0 \u099b\u09ac\u09bf")) },
        )
    }
    if (showDonationDate) {
        DonationDateDialog(
            profile,
            { showDonationDate = false },
            { millis ->
                showDonationDate = false
                // The dialog closes before the new date goes to the caller; nothing here saves the
                // date, only the copied profile is passed on.
                onProfileChanged(profile.copy(lastDonationMillis = millis))
            },
        )
    }
    if (showCorrection) {
        CorrectionRequestDialog(
            profile,
            { showCorrection = false },
            {
                showCorrection = false
                // A long toast confirms that the correction was sent, since the dialog closes with
                // no other visible change.
                Toast.makeText(
                    context,
                    tr("Request sent. An admin will check it.", "\u0985\u09a8\u09c1\u09b0\u09cb\u09a7 \u09aa\u09be\u09a0\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 \u0985\u09cd\u09af\u09be\u09a1\u09ae\u09bf\u09a8 \u09a6\u09c7\u0996\u09c7 \u09a0\u09bf\u0995 \u0995\u09b0\u09c7 \u09a6\u09c7\u09ac\u09c7\u09a8\u0964"),
                    Toast.LENGTH_LONG,
                ).show()
            },
        )
    }
    if (showBadgeDialog) {
        val badge = community?.badge
        BadgeApplyDialog(
            { showBadgeDialog = false },
            { type: String ->
                showBadgeDialog = false
                // The caller gets an updated copy right away, without waiting for a reload. If the
                // existing badge is "approved", it is kept and only marked `changePending`.
                // Otherwise the badge is replaced with a new `BadgeState` of the chosen type and
                // status "pending". A null `community` starts from `CommunityMe(null, false)`.
                // Either result makes the effect at 114 skip the dialog the next time the work hub
                // asks for it.
                onCommunityChanged(
                    (community ?: CommunityMe(null, false)).copy(
                        if (badge != null && badge.status == "approved") {
                            badge.copy(changePending = true)
                        } else {
                            BadgeState(type, "pending")
                        }
                    )
                )
            },
            badge,
            profile.name,
        )
    }
}

/**
 * Draws one list row. A null `onClick` gives a row with no click handling and no chevron. An
 * unspecified `color` leaves the title on theme defaults and tints the icon `onSurfaceVariant`;
 * any other colour tints both the title and the icon. A null `subtitle` leaves out the supporting
 * line.
 */
@Composable
internal fun ActionRow(
    icon: Int,
    title: String,
    subtitle: String? = null,
    onClick: (() -> Unit)?,
    color: Color = Color.Unspecified,
    testTag: String? = null,
) {
    // The click modifier comes first, and the optional test tag is chained after it at 574, so a
    // tagged row is still clickable.
    val base = if (onClick != null) Modifier.clickable { onClick() } else Modifier
    // Converted to a nullable composable so `ListItem` gets null and reserves no space when there
    // is no subtitle.
    val headerText: @Composable (() -> Unit)? = subtitle?.let { value ->
        { Text(value) }
    }
    ListItem(
        headlineContent = { Text(title, color = color) },
        modifier = base.then(if (testTag != null) Modifier.testTag(testTag) else Modifier),
        supportingContent = headerText,
        leadingContent = {
            val paint =
                if (color == Color.Unspecified) {
                    MaterialTheme.colorScheme.onSurfaceVariant
                } else {
                    color
                }
            AppIcon(icon = icon, contentDescription = null, tint = paint)
        },
        trailingContent = if (onClick != null) {
            { AppIcon(icon = R.drawable.ic_chevron_right, contentDescription = null) }
        } else {
            null
        },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
}

/**
 * Builds the badge subtitle from the profession label plus the practice name tag in parentheses
 * when `Practice.nameTag` returns one. A label "L" with tag "T" gives "L (T)"; with no tag the
 * result is just "L".
 */
private fun badgeName(badge: BadgeState): String {
    val label = TitleGuard.professionLabel(badge.type, badge.system)
    val tag = Practice.nameTag(badge.type, badge.system)?.let { " ($it)" } ?: ""
    return label + tag
}
