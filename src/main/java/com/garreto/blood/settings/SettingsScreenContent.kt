/*
 * Builds the scrollable settings screen as a column of cards, most of them shown only when guest
 * is false. Profile edits leave through onProfileChanged, usually by way of save with the shared
 * scope and errorMsg, so a failed save surfaces in the ErrorText at the top of the column. The
 * phone verification and update cards keep their own remembered state and are independent of the
 * profile. The printer card is composed only when a printing feature flag is on, and it starts
 * reading printer preferences once on entry.
 */
package com.garreto.blood.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.shop.counter.PinLockEntry
import com.garreto.blood.shop.print.PrinterPrefs
import com.garreto.blood.shop.print.PrinterSetupDialog
import com.garreto.blood.shop.print.PrinterChoice
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import com.garreto.blood.account.AccountNav
import com.garreto.blood.account.HealthConsentSettings
import com.garreto.blood.rx.RxNav
import com.garreto.blood.core.AppPrefs
import com.garreto.blood.core.Lang
import com.garreto.blood.core.Rules
import com.garreto.blood.core.ThemeMode
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.openUrl
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Scaffold content of the settings screen. */
@Composable
internal fun SettingsScreenContent(
    padding: PaddingValues,
    guest: Boolean,
    context: Context,
    errorMsg: MutableState<String?>,
    profile: Profile,
    onProfileChanged: (Profile) -> Unit,
    scope: CoroutineScope,
    compatible: List<String>,
    onChangeLocation: () -> Unit,
    version: String,
) {
    // Modifier order matters: the scaffold padding is applied outside the scroll, while the 16.dp
    // padding sits inside it and scrolls with the content.
    Column(
        Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // This is the same errorMsg state passed to items 3, 4 and 6, so their save failures
        // appear here rather than inside their cards.
        ErrorText(errorMsg.value)
        SettingsCard { SettingsScreenItem1(context) }
        if (!guest) PinLockEntry()
        if (!guest) SettingsCard { SettingsScreenItem2() }
        if (!guest) SettingsCard {
            // Both callbacks only set global navigation state: RxNav.open becomes "care" and
            // AccountNav.open becomes DEACTIVATE.
            ProfileSection(profile, onProfileChanged, { RxNav.open.value = "care" }, { AccountNav.open.value = AccountNav.DEACTIVATE })
        }
        if (!guest) {
            SettingsCard { SettingsScreenItem3(profile, onProfileChanged, scope, compatible, errorMsg) }
            SettingsCard { SettingsScreenItem4(profile, onProfileChanged, scope, errorMsg) }
            SettingsCard { SettingsScreenItem5(profile, onProfileChanged) }
        }
        SettingsCard {
            SettingsScreenItem6(guest, onChangeLocation, profile, onProfileChanged, scope, compatible, errorMsg)
        }
        // This reads LoginGate.isGuest() directly instead of the guest parameter, so the login
        // prompt follows that call's result.
        if (LoginGate.isGuest()) SettingsCard { SettingsScreenItem7() }
        // ── Printer setup (only if some printing feature is on) ──
        // Every feature flag is read on each composition, so all of them are evaluated before checking.
        val printerFeatures = listOf("inv_pharmacy", "inv_lab", "inv_chamber", "inv_ambulance").map { featureOn(it) }
        if (!guest && printerFeatures.any { it }) {
            // This flag is remembered only while this branch stays composed, so the dialog closes
            // if the printing flags all turn off.
            var showPrinter by remember { mutableStateOf(false) }
            val choice by PrinterPrefs.choice
            // The Unit key runs the effect once when this branch enters composition, not on each
            // recomposition.
            LaunchedEffect(Unit) { PrinterPrefs.get(context) }
            SettingsCard { SettingsScreenItem8(choice, onSetup = { showPrinter = true }) }
            if (showPrinter) PrinterSetupDialog { showPrinter = false }
        }
        if (!guest && featureOn("health_consent")) SettingsCard { SettingsScreenItem9() }
        SettingsCard { SettingsScreenItem10(context, scope, version) }
    }
}

/**
 * This is the shared inner layout for every item card, giving 16.dp padding and 8.dp gaps between
 * rows.
 */
@Composable
private fun ItemColumn(content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { content() }
}

/** Language and theme, kept on this device. */
@Composable
private fun SettingsScreenItem1(context: Context) = ItemColumn {
    Text(tr("Language", "ভাষা"), style = MaterialTheme.typography.titleSmall)
    // Chips are keyed by language code with a single selected code. The lookup by code cannot
    // miss, because every code came from the same entries list.
    ChipRows(Lang.entries.map { it.code }, setOf(AppPrefs.lang.value.code), label = { if (it == "bn") "বাংলা" else "English" }) { code ->
        AppPrefs.setLang(context, Lang.entries.first { it.code == code })
    }
    Text(tr("Theme", "থিম"), style = MaterialTheme.typography.titleSmall)
    // Any code other than "light" or "dark" is labelled as following the phone.
    ChipRows(ThemeMode.entries.map { it.code }, setOf(AppPrefs.theme.value.code), label = {
        when (it) { "light" -> tr("Light", "লাইট"); "dark" -> tr("Dark", "ডার্ক"); else -> tr("Like the phone", "ফোনের মতো") }
    }) { code -> AppPrefs.setTheme(context, ThemeMode.entries.first { it.code == code }) }
}

/** Phone verification: a code is sent to the profile's number and typed back. */
@Composable
private fun SettingsScreenItem2() = ItemColumn {
    // This scope belongs to this composable, so a pending send or verify is cancelled when the
    // card leaves composition, unlike saves that use the screen's scope.
    val scope = rememberCoroutineScope()
    var sentTo by remember { mutableStateOf<String?>(null) }
    var code by remember { mutableStateOf("") }
    var note by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Each action clears the previous error before it runs.
    fun run(block: suspend () -> Unit) = scope.launch {
        error = null
        try { block() } catch (e: Throwable) {
            // Ordinary cancellation is rethrown so the coroutine stops. A timeout is a
            // CancellationException subclass, but it is shown to the user as an error.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            error = userText(e)
        }
    }
    Text(tr("Verify your mobile number", "মোবাইল নম্বর যাচাই"), style = MaterialTheme.typography.titleSmall)
    val to = sentTo
    if (to == null) {
        // sentTo holds whatever sendCode returns, and the code-entry view is shown only while it
        // is non-null.
        TextButton(onClick = { run { sentTo = PhoneCheck.sendCode() } }) { Text(tr("Send code", "কোড পাঠান")) }
    } else {
        SmallNote(tr("Code sent to ", "কোড পাঠানো হয়েছে ") + to)
        // Input is reduced to digits and capped at six; for example, "12a3-4567" becomes "123456".
        OutlinedTextField(code, { v -> code = v.filter { it.isDigit() }.take(6) }, Modifier.fillMaxWidth(), label = { Text(tr("Code", "কোড")) }, singleLine = true)
        // If verify throws, the rest of the block is skipped, so the code entry stays open with
        // the typed code. Only success returns to the Send button and shows the note.
        TextButton(onClick = { run { PhoneCheck.verify(code); sentTo = null; code = ""; note = tr("Number verified", "নম্বর যাচাই হয়েছে") } }, enabled = code.length == 6) {
            Text(tr("Verify", "যাচাই করুন"))
        }
    }
    InfoText(note)
    ErrorText(error)
}

/**
 * This is a thin wrapper that hands the shared save state to the notification settings.
 */
@Composable
private fun SettingsScreenItem3(profile: Profile, onProfileChanged: (Profile) -> Unit, scope: CoroutineScope, compatible: List<String>, errorMsg: MutableState<String?>) {
    ProfileNotifyContent(profile, onProfileChanged, scope, compatible, errorMsg)
}

/** How far away requests reach this donor. */
@Composable
private fun SettingsScreenItem4(profile: Profile, onProfileChanged: (Profile) -> Unit, scope: CoroutineScope, errorMsg: MutableState<String?>) = ItemColumn {
    Text(tr("Requests within", "কত দূরের অনুরোধ"), style = MaterialTheme.typography.titleSmall)
    // Radius values travel as strings for the chips and are parsed back with toInt. The selected
    // set is the one current maxKm.
    ChipRows(Rules.RADIUS_CHOICES.map { it.toString() }, setOf(profile.maxKm.toString()), label = { num(it.toInt()) + tr(" km", " কিমি") }) {
        save(onProfileChanged, scope, errorMsg, profile.copy(maxKm = it.toInt()))
    }
}

@Composable
private fun SettingsScreenItem5(profile: Profile, onProfileChanged: (Profile) -> Unit) {
    DonationIntervalSetting(profile, onProfileChanged)
}

/** The saved place, and which groups' requests the feed shows. */
@Composable
private fun SettingsScreenItem6(guest: Boolean, onChangeLocation: () -> Unit, profile: Profile, onProfileChanged: (Profile) -> Unit, scope: CoroutineScope, compatible: List<String>, errorMsg: MutableState<String?>) = ItemColumn {
    Text(tr("Your location", "আপনার লোকেশন"), style = MaterialTheme.typography.titleSmall)
    SmallNote(profile.placeName ?: tr("Not set", "দেওয়া নেই"))
    TextButton(onClick = onChangeLocation) { Text(tr("Change location", "লোকেশন বদলান")) }
    if (!guest) {
        Text(tr("Requests shown in your feed", "ফিডে যে গ্রুপের অনুরোধ দেখাবে"), style = MaterialTheme.typography.titleSmall)
        val shown = profile.effectiveViewGroups
        // A tap toggles one group: remove returns false when the group is absent, and then it is
        // added. For example, {A+, B+} tapped on B+ gives {A+}, and tapped on O- gives {A+, B+,
        // O-}. An empty result is never saved, so the last group cannot be cleared.
        ChipRows(Rules.BLOOD_GROUPS, shown.toSet()) { group ->
            val updated = shown.toMutableSet().apply { if (!remove(group)) add(group) }
            // The groups this donor can give to stay the default, so choosing exactly them stores none.
            if (updated.isNotEmpty()) normalize(updated, compatible).let { save(onProfileChanged, scope, errorMsg, profile.copy(viewGroups = it)) }
        }
    }
}

@Composable
private fun SettingsScreenItem7() = ItemColumn {
    SmallNote(tr("Log in to get requests near you and save your settings.", "কাছের অনুরোধ পেতে ও সেটিংস রাখতে লগইন করুন।"))
    TextButton(onClick = { LoginGate.login() }) { Text(tr("Log in", "লগইন")) }
}

@Composable
private fun SettingsScreenItem8(choice: PrinterChoice, onSetup: () -> Unit) = ItemColumn {
    Text(tr("Receipt printer", "রসিদ প্রিন্টার"), style = MaterialTheme.typography.titleSmall)
    // A blank name falls back to the address; for example, a printer with no name and paper 58
    // shows its address followed by " · 58mm".
    SmallNote(if (choice.hasPrinter) choice.name.ifBlank { choice.address } + " · " + choice.paper + "mm" else tr("No printer set", "প্রিন্টার দেওয়া নেই"))
    TextButton(onClick = onSetup) { Text(tr("Set up", "সেট করুন")) }
}

/** Health-data consent: its state, my data, and giving or withdrawing it. */
@Composable
private fun SettingsScreenItem9() = ItemColumn { HealthConsentSettings() }

/** The app's version, and a check for a newer one. */
@Composable
private fun SettingsScreenItem10(context: Context, scope: CoroutineScope, version: String) = ItemColumn {
    var note by remember { mutableStateOf<String?>(null) }
    var newer by remember { mutableStateOf<Updates.Latest?>(null) }
    // The version string is shown exactly as the caller passed it.
    Text("version $version", style = MaterialTheme.typography.bodySmall)
    Row(verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = {
            scope.launch {
                // A null result is treated as a failed check.
                val l = Updates.latest()
                // newer is set only when the fetched code is greater than the installed one; for
                // example, 42 against 41 sets it, while 41 against 41 clears it. newer is assigned
                // before the note is chosen because the when below reads it.
                newer = l?.takeIf { it.code > Updates.currentCode(context) }
                note = when {
                    l == null -> tr("Couldn't check. Check your internet.", "দেখা গেল না, ইন্টারনেট দেখুন।")
                    newer != null -> tr("Version ${l.name} is out.", "নতুন সংস্করণ ${l.name} এসেছে।")
                    else -> tr("You have the latest version.", "আপনার কাছে সর্বশেষ সংস্করণ আছে।")
                }
            }
        }) { Text(tr("Check for update", "আপডেট আছে কিনা দেখুন")) }
        // The Download button exists only while a newer version is known, and it opens the URL
        // built for that version.
        newer?.let { l -> TextButton(onClick = { openUrl(context, Updates.urlFor(l)) }) { Text(tr("Download", "ডাউনলোড")) } }
    }
    InfoText(note)
}
