package com.garreto.blood.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.data.ProfileRepository
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.BackTopBar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Self-serve settings. Edits are applied locally through onProfileChanged and saved
 * through [ProfileRepository.saveSettings].
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChipRows(
    options: List<String>,
    selected: Set<String>,
    maxPerRow: Int = 4,
    label: (String) -> String = { it },
    onToggle: (String) -> Unit,
) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for (opt in options) {
            FilterChip(selected = opt in selected, onClick = { onToggle(opt) }, label = { Text(label(opt)) })
        }
    }
}

@Composable
private fun SettingLabel(icon: Int, text: String) {
    ListItem(headlineContent = { Text(text) }, leadingContent = { AppIcon(icon, null) }, colors = ListItemDefaults.colors(containerColor = Color.Transparent))
}

@Composable
private fun SettingsCard(content: @Composable () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow)) {
        Column { content() }
    }
}

@Composable
fun SettingsScreen(profile: Profile, onProfileChanged: (Profile) -> Unit, onChangeLocation: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var error by remember { mutableStateOf<String?>(null) }
    val compatibleGroups = profile.compatibleGroups
    val isGuest = LoginGate.isGuest()
    // Computed once per composition; a failed lookup leaves the label as "version " with nothing
    // after it.
    val version = remember {
        val name = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Throwable) {
            // A cancellation from the coroutine machinery is rethrown, but a timeout is treated
            // like any other failure and the version text becomes empty.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
        name.orEmpty()
    }

    // Applies the edit locally, then saves it in the background; a failed save shows an error.
    fun save(updated: Profile) {
        // Without a signed-in uid the edit is dropped entirely, including the local update.
        val uid = AuthRepository.currentUid ?: return
        // The local profile is updated before the save starts and is not rolled back if the save
        // fails; only the error text reports it.
        onProfileChanged(updated)
        scope.launch {
            val saved = try {
                ProfileRepository.saveSettings(uid, updated)
                true
            } catch (e: Throwable) {
                // Cancellation of the screen's scope is rethrown so the coroutine stops; a timeout
                // is caught and counted as a failed save.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                false
            }
            // A later successful save clears an earlier error.
            error = if (saved) null else tr("Couldn't save. Check your internet.", "সেভ হয়নি, ইন্টারনেট দেখুন।")
        }
    }

    // Null when the selection equals the current groups; otherwise the selection in blood-group order.
    fun normalize(selected: Set<String>, current: List<String>): List<String>? =
        if (selected == current.toSet()) null else Rules.BLOOD_GROUPS.filter { it in selected }

    Scaffold(topBar = { BackTopBar(title = tr("App settings", "অ্যাপ সেটিংস"), onBack = onBack) }) { padding ->
        ScreenColumn(modifier = Modifier.padding(padding), scroll = false, loading = false) {
            // Holds the last save error until a later save succeeds.
            error?.let { ErrorCard(it, null) }

            // The app language follows the phone's system language.
            Text(tr("The app follows your phone's language.", "অ্যাপ আপনার ফোনের ভাষা অনুযায়ী চলবে।"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)

            SettingLabel(R.drawable.symbol_location_on, tr("Your location", "আপনার লোকেশন"))
            SettingsCard {
                // Changing the division clears district and upazila, since the old ones may not
                // belong to the new division's lists.
                DistrictPicker(stringResource(R.string.division), Locations.divisions, profile.division) { save(profile.copy(division = it, district = "", upazila = "")) }
                // An unknown or blank division gives an empty district list.
                DistrictPicker(stringResource(R.string.district), Locations.districtsByDivision[profile.division].orEmpty(), profile.district) { save(profile.copy(district = it, upazila = "")) }
                // Picking a district only resets the upazila; the division is kept.
                DistrictPicker(stringResource(R.string.upazila), Locations.upazilasByDistrict[profile.district].orEmpty(), profile.upazila) { save(profile.copy(upazila = it)) }
                // Only guests get this button to the full location flow.
                if (isGuest) TextButton(onClick = onChangeLocation) { Text(tr("Set your full location", "পূর্ণ ঠিকানা ঠিক করুন")) }
            }

            // One private toggle: on = donors with your phone number can find you by it; off = name only.
            if (profile.phoneVerified) {
                // This section is only shown when the phone number is verified.
                SettingLabel(R.drawable.symbol_search, tr("Find your blood engagement", "রক্তসম্পৃক্তি খুঁজতে দেওয়া"))
                SettingsCard {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Turning discovery on also turns on authorizeDiscovery and showPhone.
                        // Turning it off leaves both as they were.
                        Switch(
                            checked = profile.privacy.discoverSelf,
                            onCheckedChange = { on ->
                                // discoverSelf and authorizeDiscovery are saved together in one update.
                                save(
                                    profile.copy(
                                        privacy = profile.privacy.copy(
                                            discoverSelf = on,
                                            authorizeDiscovery = if (on) true else profile.privacy.authorizeDiscovery,
                                        ),
                                        contact = if (on) profile.contact.copy(showPhone = true) else profile.contact,
                                    )
                                )
                            },
                        )
                        Text(tr("Find your blood engagement", "রক্তসম্পৃক্তি খুঁজতে দেওয়া"))
                    }
                    Text(
                        tr(
                            "When this is on, other donors who have your phone number saved can find you by phone. Your email is never shared. Turning it off hides you from searches but keeps your verified number.",
                            "চালু থাকলে, যেসব দাতার ফোনে আপনার নম্বর আছে তারা ফোন নম্বর দিয়ে আপনাকে খুঁজে পেতে পারবে। ইমেইল কখনো শেয়ার করা হয় না। বন্ধ করলে খোঁজা যাবে না, তবে ভেরিফাইড নম্বর থেকেই যাবে।",
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            SettingLabel(R.drawable.symbol_check_circle, tr("Who you donate to", "কাদের রক্ত দেন"))
            SettingsCard {
                ChipRows(Rules.BLOOD_GROUPS, compatibleGroups.toSet()) { group ->
                    val updated = compatibleGroups.toMutableList().apply { if (group in this) remove(group) else add(group) }
                    // If compatibleGroups held a duplicate, removing one copy leaves the set
                    // unchanged, so normalize returns null and nothing is saved.
                    normalize(updated.toSet(), compatibleGroups)?.let { save(profile.copy(compatibleGroups = it)) }
                }
                Text(Rules.lastDonationTimeHad(context, compatibleGroups), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
            }

            Text("version $version", style = MaterialTheme.typography.bodySmall)
        }
    }
}
