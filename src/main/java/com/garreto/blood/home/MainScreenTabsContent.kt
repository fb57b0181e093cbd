/*
 * Shows one pane of the main screen, chosen by the integer tab index the caller keeps, and hands
 * each pane only the data and callbacks it uses. Indexes 0 to 4 select the home, appointment,
 * health, services and work panes; any other index falls to the last branch, which shows the
 * profile pane, or the home pane for a guest. Panes ask for a different tab through onTabChange
 * instead of holding tab state themselves.
 */
package com.garreto.blood.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.garreto.blood.account.ProfileTab
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.community.Tip
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.DetailPaneScope
import com.garreto.blood.core.ui.readableWidth
import com.garreto.blood.work.WorkTab

/** The tab panes shown inside the main screen's Scaffold. */
@Composable
fun MainScreenTabsContent(
    padding: PaddingValues,
    tab: Int,
    profile: Profile,
    communityRefresh: Int,
    community: CommunityMe?,
    onOpenMyRequests: () -> Unit,
    onOpenMyAppointments: () -> Unit,
    homeRefresh: Int,
    guest: Boolean,
    onOpenRequestGuest: (String) -> Unit,
    onOpenRequest: (String) -> Unit,
    onOpenMyRequest: (String) -> Unit,
    onOpenQuestion: (String) -> Unit,
    onOpenTip: (Tip) -> Unit,
    onCommunityChanged: (CommunityMe) -> Unit,
    onEditProfile: () -> Unit,
    onNewRequest: () -> Unit,
    onPostTip: () -> Unit,
    onAsk: () -> Unit,
    onOpenSettings: () -> Unit,
    onProfileChanged: (Profile) -> Unit,
    onLogout: () -> Unit,
    onOpenAdmin: () -> Unit,
    onChangeLocation: () -> Unit,
    onBecomeDonor: () -> Unit,
    onEditChamber: () -> Unit,
    openAmbulanceList: () -> Unit,
    onOpenBusiness: (String) -> Unit,
    onOpenWorkPage: (String) -> Unit,
    onTabChange: (Int) -> Unit,
) {
    // The Scaffold's padding keeps every pane clear of its bars, and panes narrower than this box
    // sit at its top-left corner.
    Box(Modifier.padding(padding), contentAlignment = Alignment.TopStart) {
        when (tab) {
            0 -> {
                Box(Modifier.readableWidth()) {
                    // For a guest, tapping a request calls onOpenRequestGuest instead of
                    // onOpenRequest; the rest of the home pane is wired the same either way.
                    HomeTab(profile, homeRefresh, if (guest) onOpenRequestGuest else onOpenRequest, onOpenMyRequest,
                        onNewRequest, onChangeLocation, onBecomeDonor, openAmbulanceList, onOpenMyRequests,
                        { onTabChange(5) })   // switches to the profile tab
                }
            }
            // Appointments and services are wrapped in DetailPaneScope rather than the
            // readableWidth box used by home, health and profile.
            1 -> DetailPaneScope { MainScreenAppointmentTab(profile, community, onEditChamber, homeRefresh) }
            2 -> {
                Box(Modifier.readableWidth()) {
                    HealthTab(communityRefresh, community, onOpenQuestion, onAsk, onOpenTip, onPostTip)
                }
            }
            3 -> DetailPaneScope { MainScreenServicesTab(profile, onNewRequest) }
            // WorkTab gets no width box and receives onTabChange itself, so it can switch tabs
            // directly.
            4 -> WorkTab(community, onOpenBusiness, onOpenWorkPage, onTabChange)
            else -> {
                Box(Modifier.readableWidth()) {
                    // a guest has no profile, so this tab shows the home pane instead
                    if (guest) {
                        // onOpenProfile does nothing here, because asking for tab 5 would only
                        // lead back to this same branch.
                        HomeTab(profile, homeRefresh, onOpenRequestGuest, onOpenMyRequest, onNewRequest,
                            onChangeLocation, onBecomeDonor, openAmbulanceList, onOpenProfile = {})
                    } else {
                        ProfileTab(profile, community, onCommunityChanged, onEditProfile, onOpenMyRequests,
                            onOpenMyAppointments, onOpenSettings, onProfileChanged, onLogout, onOpenAdmin)
                    }
                }
            }
        }
    }
}
