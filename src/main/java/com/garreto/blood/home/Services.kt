package com.garreto.blood.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.R
import com.garreto.blood.account.LoginGate
import com.garreto.blood.ambulance.AmbulanceContent
import com.garreto.blood.blood.BloodBankContent
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.community.HealthDiscussionTab
import com.garreto.blood.community.HealthTipsTab
import com.garreto.blood.community.Tip
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.PillTab
import com.garreto.blood.core.ui.PillTabs
import com.garreto.blood.health.WeightPage
import com.garreto.blood.health.WeightText
import com.garreto.blood.listings.ListingType
import com.garreto.blood.listings.ListingTypeTabs
import com.garreto.blood.pharmacy.PharmacyContent
import com.garreto.blood.pharmacy.ServicesNav
import com.garreto.blood.rx.LabContent

// The service directories shown as pills on the Services tab, in pill order.
val SERVICE_TYPES = listOf(
    ListingType.AMBULANCE, ListingType.PHARMACY, ListingType.BLOODBANK, ListingType.LAB,
)

// Health tab: the Discussion + Tips segmented pill, plus the weight entry row when enabled.
@Composable
fun HealthTab(
    id: Int,
    me: CommunityMe?,
    onOpenQuestion: (String) -> Unit,
    onAsk: () -> Unit,
    onOpenTip: (Tip) -> Unit,
    onPostTip: () -> Unit,
) {
    // Sub-page state is local to this tab. rememberSaveable survives a config change so a
    // rotation doesn't bounce the user off the weight screen.
    val tab = rememberSaveable { mutableIntStateOf(0) }   // 0=Discussion, 1=Tips
    val weightPage = rememberSaveable { mutableStateOf(false) }
    // The weight row only shows for a signed-in user AND when the "weight_log" feature is on.
    val showWeight = featureOn("weight_log") && LoginGate.uid.value != null

    // Both conditions are required. If the feature turns off or the user signs out while the page
    // is open, the tab shows again, but the flag stays true and the page reopens once both hold.
    if (showWeight && weightPage.value) {
        // Hardware back returns to the tab instead of exiting the app while the sub-page is open.
        BackHandler { weightPage.value = false }
        WeightSubPage(onBack = { weightPage.value = false })
        // The early return skips the pill row entirely, so the sub-page owns the whole tab area.
        return
    }

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        PillTabs(
            selected = tab.intValue,
            tabs = listOf(
                PillTab(tr("Discussion", "আলোচনা"), R.drawable.ic_forum_outline, R.drawable.ic_forum_filled),
                PillTab(tr("Tips", "টিপস"), R.drawable.ic_lightbulb_outline, R.drawable.ic_lightbulb_filled),
            ),
            onSelect = { tab.intValue = it },
        )
        if (showWeight) WeightEntryRow(onClick = { weightPage.value = true })
        // Any value other than 0 shows Tips, so a stray saved value never leaves the tab blank.
        when (tab.intValue) {
            0 -> HealthDiscussionTab(id, onOpenQuestion = onOpenQuestion, onAsk = onAsk)
            else -> HealthTipsTab(id, me, onOpenTip = onOpenTip, onPostTip = onPostTip)
        }
    }
}

// The Services tab — pill row over the service directories. A deep-link token in
// `ServicesNav.target` switches to the matching pill.
@Composable
fun ServicesTab(profile: Profile, onOpen: () -> Unit = {}) {
    // The pill is saved as an index into SERVICE_TYPES rather than as a ListingType, so it must be
    // read back through the clamp below.
    val sel = rememberSaveable { mutableIntStateOf(0) }
    val nav = ServicesNav.target.value

    // Side effects (pill switch, token clear) run in a LaunchedEffect keyed on the token,
    // not in the composition body.
    LaunchedEffect(nav) {
        // Pharmacy tokens are not cleared, so whenever this tab re-enters composition the effect
        // runs again and reselects Pharmacy, overriding the saved pill.
        when (nav) {
            // Pharmacy tokens land on the Pharmacy pill; the token is left in place.
            "med_find_mine", "pharmacy_online" -> sel.intValue = SERVICE_TYPES.indexOf(ListingType.PHARMACY)
            // The ambulance token lands on the Ambulance pill and is cleared once handled.
            "amb_call" -> {
                // The literal 0 depends on AMBULANCE being first in SERVICE_TYPES. Reordering that
                // list without changing this lands the token on the wrong pill.
                sel.intValue = 0  // Ambulance pill
                ServicesNav.target.value = null
            }
        }
    }

    // Clamping keeps a bad index from throwing: indexOf returns -1 for a type not in
    // SERVICE_TYPES, which clamps to 0 (Ambulance), and a saved 7 would clamp to 3 (Lab).
    val t = SERVICE_TYPES[sel.intValue.coerceIn(0, SERVICE_TYPES.lastIndex)]
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        ListingTypeTabs(SERVICE_TYPES, t, onSelect = { sel.intValue = SERVICE_TYPES.indexOf(it) })
        when (t) {
            ListingType.AMBULANCE -> AmbulanceContent(profile, false)
            // The when over ListingType must be exhaustive, so DOCTOR needs a branch even though
            // the clamp never selects it.
            ListingType.DOCTOR    -> {} // not one of SERVICE_TYPES — never a Services pill
            ListingType.PHARMACY  -> PharmacyContent(profile)
            ListingType.BLOODBANK -> BloodBankContent(profile, onOpen)
            ListingType.LAB       -> LabContent(profile)
        }
    }
}

// Weight entry row on the Health tab. Pure UI; the caller opens the weight sub-page when
// this is tapped.
@Composable
private fun WeightEntryRow(onClick: () -> Unit) {
    val c = MaterialTheme.colorScheme
    Row(
        Modifier
            .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 12.dp)
            .fillMaxWidth()
            .heightIn(min = 52.dp)              // clears the 48dp touch floor with room to spare
            .clip(RoundedCornerShape(14.dp))
            .background(c.surfaceContainerLowest)
            .border(1.dp, c.surfaceVariant, RoundedCornerShape(14.dp))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 14.dp)
            .testTag("health_weight"),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both icons pass null descriptions because they are decorative. The title text carries
        // the row's meaning for screen readers.
        AppIcon(R.drawable.ic_fitness_center, null, Modifier.size(20.dp), tint = c.primary)
        Text(
            WeightText.title(),
            Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 15.sp),
            fontWeight = FontWeight.SemiBold,
        )
        AppIcon(R.drawable.ic_chevron_right, null, Modifier.size(20.dp), tint = c.primary)
    }
}

// Weight sub-page — opened by the Health → Weight row. Paints its own page header + back
// affordance above the weight page.
@Composable
private fun WeightSubPage(onBack: () -> Unit) {
    val c = MaterialTheme.colorScheme
    Column(
        Modifier
            .fillMaxSize()
            .testTag("weight_sub_page"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Sub-page header: back arrow (≥48dp touch target) + in-page title.
        Column(
            Modifier.padding(start = 16.dp, top = 14.dp, end = 16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // heightIn comes before clickable so the tap area spans the full 48dp.
            // wrapContentHeight then centres the text inside it.
            Text(
                "← " + WeightText.back(),
                Modifier
                    .heightIn(min = 48.dp)
                    .clickable(role = Role.Button, onClick = onBack)
                    .wrapContentHeight()
                    .testTag("weight_back"),
                color = c.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall.copy(fontSize = 13.sp),
            )
            Text(
                WeightText.title(),
                Modifier.semantics { heading() },
                style = MaterialTheme.typography.headlineSmall.copy(fontSize = 22.sp),
                fontWeight = FontWeight.Bold,
            )
        }
        // weight(1f) gives the weight page all the height left below the header instead of letting
        // it size to its content.
        WeightPage(Modifier.weight(1f))
    }
}
