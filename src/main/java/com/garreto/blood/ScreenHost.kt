/*
 * Draws whichever screen is on top of the navigation stack. It wires each screen's callbacks to
 * the shared state that App passes in: the profile, the community self, the error and busy flags,
 * and the refresh counters. Screens move by pushing onto the stack, by overwriting its top entry,
 * which keeps a finished step out of the back path, or by going back through back. Chat screens on
 * an expanded width show a split view instead. That view remembers its open chat in chatPane, so
 * switching chats inside it pushes nothing.
 */
package com.garreto.blood

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garreto.blood.account.CareAmbulanceScreen
import com.garreto.blood.account.CareDoctorsScreen
import com.garreto.blood.account.CareModeScreen
import com.garreto.blood.account.CareScreen
import com.garreto.blood.account.DeactivateAccountScreen
import com.garreto.blood.account.DeleteAccountScreen
import com.garreto.blood.account.GuestArea
import com.garreto.blood.account.LoginScreen
import com.garreto.blood.account.ProfileEditScreen
import com.garreto.blood.account.ProfileMode
import com.garreto.blood.admin.AdminScreen
import com.garreto.blood.ambulance.AmbulanceRequestScreen
import com.garreto.blood.ambulance.MySchedScreen
import com.garreto.blood.blood.CampScreen
import com.garreto.blood.blood.MyRequestDetailScreen
import com.garreto.blood.blood.NewRequestScreen
import com.garreto.blood.blood.OrgJoinScreen
import com.garreto.blood.blood.RequestDetailScreen
import com.garreto.blood.calls.CallHistoryScreen
import com.garreto.blood.chat.ChatInboxScreen
import com.garreto.blood.chat.ChatNav
import com.garreto.blood.chat.ChatScreen
import com.garreto.blood.community.AskQuestionScreen
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.community.PostTipScreen
import com.garreto.blood.community.QuestionDetailScreen
import com.garreto.blood.community.TipDetailScreen
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ChatSplit
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.LocationPicker
import com.garreto.blood.core.ui.WidthClass
import com.garreto.blood.core.ui.chatTargetOf
import com.garreto.blood.core.ui.widthClass
import com.garreto.blood.doctor.appointment.MyAppointmentsScreen
import com.garreto.blood.home.MyRequestsScreen
import com.garreto.blood.invoice.MyReceiptsScreen
import com.garreto.blood.notify.InboxScreen
import com.garreto.blood.pharmacy.ServicesNav
import com.garreto.blood.rx.MyPrescriptionsScreen
import com.garreto.blood.rx.RxAssistScreen
import com.garreto.blood.rx.RxReviewsScreen
import com.garreto.blood.settings.SettingsScreen
import com.garreto.blood.support.HelpScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Shows the screen on top of the stack (every Screen but a Main with its profile, which App draws). */
@Composable
internal fun ScreenHost(
    current: Screen, stack: SnapshotStateList<Screen>, scope: CoroutineScope, context: Context,
    profile: MutableState<Profile?>, community: MutableState<CommunityMe?>, errorMsg: MutableState<String?>,
    busy: MutableState<Boolean>, homeRefresh: MutableIntState, session: MutableIntState,
    chatPane: MutableState<ChatNav.Target?>, tabRefresh: MutableIntState,
) {
    // Every screen's back action goes through back together with homeRefresh, so leaving a screen
    // always takes the same path.
    val onBack = { back(stack, homeRefresh) }
    // Screens always get a Profile: before one is loaded they get a default Profile() rather than
    // null.
    val pr = profile.value ?: Profile()
    val me = community.value
    // Deactivate and Delete share this one callback, which hands afterAccountGone the session,
    // community and profile states, the stack and the context.
    val gone = { afterAccountGone(scope, errorMsg, session, community, context, stack, profile) }
    when (current) {
        // A Main screen reaching this host only shows a loading box, because App draws Main itself
        // once the profile is there.
        Screen.Loading, is Screen.Main -> LoadingBox()
        // The back-style actions (donateEmerg here, onCancel for the picker) are offered only when
        // a screen lies below; a lone Login gets null. openAmbulances sets the services target
        // before opening main tab 3, so that tab finds "amb_call" set as it opens.
        Screen.Login -> LoginScreen(
            error = errorMsg.value,
            onLoggedIn = { scope.launch { loadRoute(errorMsg, context, stack, community, profile) } },
            donateEmerg = if (stack.size > 1) onBack else null,
            openAmbulances = { ServicesNav.target.value = "amb_call"; stack.openMainTab(homeRefresh, 3) },
        )
        // The GPS option is hidden while a save is in progress. A signed-in user's pick is saved
        // through saveUserLocation; a guest's pick takes the else branch below.
        Screen.PickLocation -> LocationPicker(
            title = tr("Your area", "আপনার এলাকা"),
            showGps = !busy.value,
            initialDistrict = pr.placeName,
            onPicked = { lat, lng, place, source ->
                val uid = AuthRepository.currentUid
                if (uid != null) scope.launch {
                    saveUserLocation(busy, errorMsg, uid, lat, lng, place, source, stack, profile, homeRefresh)
                } else {
                    // A guest's area is kept on the device.
                    GuestArea.save(context, lat, lng, place, source)
                    // The profile is reloaded from what GuestArea stored, so the shown area
                    // matches what was saved.
                    setProfile(profile, GuestArea.load(context))
                    // When the picker was the only screen (for example, first run as a guest),
                    // there is nothing to go back to, so the stack restarts at Main.
                    if (stack.size > 1) back(stack, homeRefresh) else stack.resetTo(Screen.Main())
                }
            },
            onCancel = if (stack.size > 1) onBack else null,
        )
        // The finished form is replaced by the new request's detail, so Back from the detail skips
        // the form.
        Screen.NewRequest -> NewRequestScreen(pr, onBack) { id -> stack[stack.lastIndex] = Screen.MyRequestDetail(id) }
        Screen.MyRequests -> MyRequestsScreen(
            { id -> stack.push(Screen.MyRequestDetail(id)) }, { newRequest(stack) }, onBack,
        )
        is Screen.MyRequestDetail -> MyRequestDetailScreen(current.id, onBack)
        is Screen.RequestDetail -> RequestDetailScreen(current.id, pr, onBack, { p -> setProfile(profile, p) },
            onOpenMine = { stack.push(Screen.MyRequestDetail(it)) })
        is Screen.Chat -> if (widthClass() == WidthClass.EXPANDED) {
            // Keyed on the Screen value, so updateChatPane runs once each time a Chat screen
            // arrives, not on every recomposition.
            LaunchedEffect(current) { updateChatPane(current, chatPane) }
            // Once a chat has been picked in the split, chatPane takes precedence over the
            // screen's own target.
            ChatSplit(chatPane.value ?: current.target, { chatPane.value = it }, onBack)
        } else ChatScreen(current.target, onBack)
        // On a wide screen the inbox opens the split with nothing selected; on a narrow one,
        // tapping a thread pushes a Chat screen.
        Screen.ChatInbox -> if (widthClass() == WidthClass.EXPANDED) {
            ChatSplit(chatPane.value, { chatPane.value = it }, onBack)
        } else ChatInboxScreen(onBack, { t -> stack.push(Screen.Chat(chatTargetOf(t))) })
        // A tapped notification's data is handed to checkAppointmentData in a new coroutine.
        Screen.Inbox -> InboxScreen(onBack) { data ->
            scope.launch { checkAppointmentData(data, community, scope, context, stack, homeRefresh) }
        }
        Screen.CallHistory -> CallHistoryScreen(onBack)
        // Changing the area pushes the picker on top of Settings. Because the stack then holds
        // more than one screen, the picker goes back to Settings when it finishes.
        Screen.Settings -> SettingsScreen(pr, { p -> setProfile(profile, p) }, { stack.push(Screen.PickLocation) }, onBack)
        Screen.EditProfile -> ProfileEditScreen(pr, busy.value, errorMsg.value, { p ->
            saveProfile(scope, busy, errorMsg, profile, p, ProfileMode.FULL) { onBack() }
        }, onBack)
        Screen.ChamberEdit -> chamberHubContent(pr, stack, community, homeRefresh)
        is Screen.AssistChamber -> assistContent(stack, current, homeRefresh)
        // Choosing an entry opens the work page named by its key.
        Screen.RxAssist -> RxAssistScreen(onBack, null) { b -> stack.openWorkPage(homeRefresh, b.key) }
        Screen.MyAppointments -> MyAppointmentsScreen(onBack)
        Screen.MyPrescriptions -> MyPrescriptionsScreen(pr, onBack)
        Screen.RxReviews -> RxReviewsScreen(onBack)
        is Screen.MyReceipts -> MyReceiptsScreen(current.tab, onBack)
        Screen.Care -> CareScreen(onBack) { uid, name -> stack.push(Screen.CareFor(uid, name)) }
        is Screen.CareFor -> CareModeScreen(current.uid, current.name, pr, onBack) { stack.push(Screen.CareDoctors(current.uid, current.name)) }
        is Screen.CareDoctors -> CareDoctorsScreen(current.uid, current.name, pr, onBack)
        is Screen.CareAmbulance -> CareAmbulanceScreen(current.uid, current.reqId, onBack)
        Screen.Admin -> AdminScreen(onBack)
        is Screen.BloodCamp -> CampScreen(current.id, onBack)
        is Screen.OrgJoin -> OrgJoinScreen(current.code, onBack)
        // A posted or changed question or tip reloads the Health tab's lists.
        is Screen.QuestionDetail -> QuestionDetailScreen(current.id, me, { tabRefresh.intValue++ }, onBack)
        // The new question's detail replaces the ask form, and the tabRefresh bump makes the
        // Health tab reload its lists.
        Screen.AskQuestion -> AskQuestionScreen({ id -> tabRefresh.intValue++; stack[stack.lastIndex] = Screen.QuestionDetail(id) }, onBack)
        // Posting a tip bumps the refresh counter before leaving, so the list has the new tip when
        // it shows again.
        Screen.PostTip -> PostTipScreen({ tabRefresh.intValue++; onBack() }, onBack)
        is Screen.TipDetail -> TipDetailScreen(current.tip, me, { tabRefresh.intValue++ }, onBack)
        is Screen.MySchedTrips -> MySchedScreen(current.id, onBack)
        is Screen.AmbulanceRequest -> AmbulanceRequestScreen(current.id, onBack)
        // Deactivate and Delete swap places by overwriting the top entry, so Back from either
        // returns to the screen that opened them.
        Screen.DeactivateAccount -> DeactivateAccountScreen(AuthRepository.currentEmail, onBack,
            { stack[stack.lastIndex] = Screen.DeleteAccount }, gone)
        Screen.DeleteAccount -> DeleteAccountScreen(AuthRepository.currentEmail, onBack,
            { stack[stack.lastIndex] = Screen.DeactivateAccount }, gone)
        is Screen.Help -> HelpScreen(current.category, onBack)
        is Screen.MyBusiness -> {
            // Keyed on the screen, so enterStaffWork runs once per MyBusiness value.
            // MyBusinessPage returns a composable, which is invoked at once.
            LaunchedEffect(current) { enterStaffWork(current, stack) }
            MyBusinessPage(current, pr, stack, homeRefresh)()
        }
        is Screen.StaffWork -> StaffWorkPage(current, pr, stack, homeRefresh)()
    }
}
