/*
 * Shows the app settings screen and applies settings edits. SettingsScreen gathers the context, a
 * coroutine scope, a shared error-message state, the guest flag and the app version name, then
 * passes them to the screen content inside a Scaffold with a back bar. An edit flows through save,
 * which updates the caller's profile at once and then stores it in the background, writing an
 * error text into that shared state only when storing fails. ChipRows, SettingLabel, SettingsCard
 * and ProfileSection are building blocks for rows of choice chips, labelled rows and card
 * sections.
 */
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
import androidx.compose.runtime.MutableState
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
import com.garreto.blood.account.ActionRow
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.data.ProfileRepository
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.BackTopBar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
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
    // Rows wrap after maxPerRow chips, so eight options with the default of four give two rows of
    // four. Selection is not held here: the caller supplies selected and must update it in
    // onToggle.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp), maxItemsInEachRow = maxPerRow) {
        for (opt in options) {
            // The label lambda turns the stored option into display text and shows it unchanged by
            // default.
            FilterChip(selected = opt in selected, onClick = { onToggle(opt) }, label = { Text(label(opt)) })
        }
    }
}

@Composable
private fun SettingLabel(icon: Int, text: String) {
    // A transparent container lets the surrounding card's colour show through instead of the list
    // item's own background.
    ListItem(headlineContent = { Text(text) }, leadingContent = { AppIcon(icon, null) }, colors = ListItemDefaults.colors(containerColor = Color.Transparent))
}

/** The account's part of settings: caregivers and family (Care), and pausing or deleting the account. */
@Composable
fun ProfileSection(me: Profile?, onChange: (Profile) -> Unit, onOpenCare: () -> Unit, onOpenAccount: () -> Unit) {
    // ifBlank turns a blank name such as "  " into null, so both null and blank names fall back to
    // the localized "Your account".
    SettingLabel(R.drawable.ic_person_outline, me?.name?.ifBlank { null } ?: tr("Your account", "আপনার অ্যাকাউন্ট"))
    ActionRow(R.drawable.ic_group_round, tr("Caregivers & family", "কেয়ারগিভার ও পরিবার"), null, onOpenCare)
    ActionRow(R.drawable.ic_schedule, tr("Pause or delete account", "অ্যাকাউন্ট বন্ধ বা মুছুন"), null, onOpenAccount)
}

@Composable
internal fun SettingsCard(content: @Composable () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow)) {
        Column { content() }
    }
}

@Composable
fun SettingsScreen(profile: Profile, onProfileChanged: (Profile) -> Unit, onChangeLocation: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null means no error to show; save writes a message here on failure and clears it on success.
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val compatibleGroups = profile.compatibleGroups
    val isGuest = LoginGate.isGuest()
    // remember looks the version up once and reuses it on later recompositions.
    val version = remember {
        val name = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Throwable) {
            // Any other failure during the package lookup yields null instead of crashing the
            // screen.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
        // The version is an empty string when the lookup fails or versionName is null.
        name.orEmpty()
    }

    Scaffold(topBar = { BackTopBar(title = tr("App settings", "অ্যাপ সেটিংস"), onBack = onBack) }) { padding ->
        SettingsScreenContent(padding, isGuest, context, errorMsg, profile, onProfileChanged, scope, compatibleGroups, onChangeLocation, version)
    }
}

// Applies the edit locally, then saves it in the background; a failed save shows an error.
internal fun save(onProfileChanged: (Profile) -> Unit, scope: CoroutineScope, errorState: MutableState<String?>, updated: Profile) {
    // Without a signed-in uid, the edit is dropped entirely, including the local update.
    val uid = AuthRepository.currentUid ?: return
    // The local update comes first so the UI reflects the edit at once; a failed save leaves it in
    // place and only shows the error.
    onProfileChanged(updated)
    scope.launch {
        val saved = try {
            ProfileRepository.saveSettings(uid, updated)
            true
        } catch (e: Throwable) {
            // TimeoutCancellationException extends CancellationException, so a timeout counts as a
            // failed save, while real scope cancellation is rethrown and sets no message.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            false
        }
        // A successful save clears any earlier error message.
        errorState.value = if (saved) null else tr("Couldn't save. Check your internet.", "সেভ হয়নি, ইন্টারনেট দেখুন।")
    }
}

// Null when the selection equals the current groups; otherwise the selection in blood-group order.
internal fun normalize(selected: Set<String>, current: List<String>): List<String>? =
    if (selected == current.toSet()) null else Rules.BLOOD_GROUPS.filter { it in selected }
