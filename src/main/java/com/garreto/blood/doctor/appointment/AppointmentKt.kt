/*
 * Renders the appointment screen: a header, a row of pill tabs that picks a provider type, and the
 * ProviderList for that type. Instead of that screen it can show a home-care sub-mode, which has
 * its own back header and wraps HomeCareTab. The sub-mode opens from the header button or from the
 * CareNav.openHomeCare flag, and the effect consumes the flag by resetting it to false. Physio and
 * psychologist tabs are added after the three chamber types when their Practice settings are on.
 */
package com.garreto.blood.doctor.appointment

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.community.Badges
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.core.tr
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.PillTab
import com.garreto.blood.core.ui.PillTabs
import com.garreto.blood.doctor.HomeCare
import com.garreto.blood.doctor.HomeCareTab
import com.garreto.blood.doctor.Practice
import com.garreto.blood.doctor.TitleGuard

val PROVIDER_TYPES = listOf("doctor", "nurse", "nutritionist", "trainer")
/**
 * Order matters: the three fixed pill labels built below follow this list index for index, and any
 * extra tabs start at its size.
 */
val CHAMBER_TYPES = listOf("doctor", "nutritionist", "trainer")
val HOME_PROVIDER_TYPES = listOf("doctor", "nurse")

@Composable
fun AppointmentTab(
    profile: Profile,
    me: CommunityMe?,
    onEditChamber: () -> Unit,
    tab: Int = 0,
    homeCare: Boolean = true
) {
    // Saved across configuration changes and never lowered when tabs disappear; it is only clamped
    // where it is read.
    var selectedIndex by rememberSaveable { mutableIntStateOf(0) }
    // Home-care sub-mode, shown in place of the appointment list.
    var showHome by rememberSaveable { mutableStateOf(false) }
    // Open the home-care listing when CareNav signals it, at mount or live while open.
    val openHomeCare = CareNav.openHomeCare.value
    // Keyed on the flag's current value, so it reruns whenever the flag flips. Setting the flag
    // back to false consumes the request, so leaving home care does not reopen it. When homeCare
    // is false, the flag is left set.
    LaunchedEffect(openHomeCare) {
        if (homeCare && CareNav.openHomeCare.value) { showHome = true; CareNav.openHomeCare.value = false }
    }
    if (showHome) {
        // Registered only while the sub-mode shows, so system back returns to the appointment list
        // instead of leaving the screen.
        BackHandler { showHome = false }
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.padding(start = 4.dp, top = 4.dp, end = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = { showHome = false }) {
                    Icon(painterResource(R.drawable.ic_arrow_back), tr("Back", "পিছনে"))
                }
                Text(
                    tr("Home care", "বাসায় সেবা"),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
            }
            HomeCareTab(profile, me, onEditChamber)
        }
        // Skips the tab list while home care is shown; selectedIndex keeps its value because it is
        // saveable state.
        return
    }

    Column(Modifier.fillMaxSize()) {
        // "Arrange home care" shows only when homeCare is set and HomeCare is on.
        Row(
            Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                tr("Appointment", "অ্যাপয়েন্টমেন্ট"),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            if (homeCare && HomeCare.rememberOn()) Button(
                onClick = { showHome = true },
                modifier = Modifier.height(32.dp),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp)
            ) {
                Icon(painterResource(R.drawable.ic_hcare_doctor), null, Modifier.size(18.dp))
                Spacer(Modifier.size(6.dp))
                Text(tr("Arrange home care", "বাসায় সেবা নিন"))
            }
        }
        // Physio and psychologist tabs appear when their practice setting is on.
        val phys = Practice.rememberOn("pro_physio")
        val psych = Practice.rememberOn("pro_psychologist")
        // Needs both switches on; it changes only the first pill's label, and that tab's provider
        // type stays doctor.
        val titleGuard = TitleGuard.rememberOn() && Practice.rememberOn("practice_systems")
        val types = CHAMBER_TYPES +
            listOfNotNull(if (phys) "physio" else null, if (psych) "psychologist" else null)
        // Example: with both extras on, the user picks index 4 (psychologist). If psychologist is
        // then turned off, types has four entries and 4 clamps to 3 (physio). selectedIndex still
        // holds 4, so psychologist is selected again once it returns.
        val sel = selectedIndex.coerceIn(0, types.lastIndex)
        // drop(CHAMBER_TYPES.size) maps only the appended physio or psychologist entries, so
        // labels and types keep equal length.
        val labels = listOf(
            PillTab(if (titleGuard) TitleGuard.tabAll() else tr("Doctor", "ডাক্তার"), R.drawable.ic_stethoscope),
            PillTab(tr("Nutritionist", "পুষ্টিবিদ"), R.drawable.ic_restaurant),
            PillTab(tr("Fitness trainer", "ফিটনেস ট্রেইনার"), R.drawable.ic_fitness_center)
        ) + types.drop(CHAMBER_TYPES.size).map { PillTab(Practice.proTab(it), Badges.icon(it)) }
        PillTabs(
            selected = sel,
            tabs = labels,
            onSelect = { selectedIndex = it },
        )
        // Uses the same clamping as sel, so the list shown always matches the highlighted pill.
        val type = types[selectedIndex.coerceIn(0, types.lastIndex)]
        ProviderList(type, profile)
    }
}
