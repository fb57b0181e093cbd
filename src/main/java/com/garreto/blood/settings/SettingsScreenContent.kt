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
import kotlinx.coroutines.CoroutineScope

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
    // The scaffold padding sits outside the scroll, so content never slides under the bars; the
    // 16dp inside scrolls with the content.
    Column(
        Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Items 3, 4 and 6 write their failures to this same errorMsg, so they show here at the
        // top.
        ErrorText(errorMsg.value)
        SettingsCard { SettingsScreenItem1(context) }
        if (!guest) PinLockEntry()
        if (!guest) SettingsCard { SettingsScreenItem2() }
        if (!guest) {
            SettingsCard { SettingsScreenItem3(profile, onProfileChanged, scope, compatible, errorMsg) }
            SettingsCard { SettingsScreenItem4(profile, onProfileChanged, scope, errorMsg) }
            SettingsCard { SettingsScreenItem5(profile, onProfileChanged) }
        }
        SettingsCard {
            SettingsScreenItem6(guest, onChangeLocation, profile, onProfileChanged, scope, compatible, errorMsg)
        }
        // This reads LoginGate.isGuest() at composition rather than the guest parameter.
        if (LoginGate.isGuest()) SettingsCard { SettingsScreenItem7() }
        // ── Printer setup (only if some printing feature is on) ──
        // Every feature flag is read on each composition, so all of them are evaluated before checking.
        val printerFeatures = listOf("inv_pharmacy", "inv_lab", "inv_chamber", "inv_ambulance").map { featureOn(it) }
        if (!guest && printerFeatures.any { it }) {
            // Held inside the branch, so it resets to closed whenever every printing flag turns
            // off.
            var showPrinter by remember { mutableStateOf(false) }
            // Read through the delegate, so the card updates once load fills in the choice.
            val choice by PrinterPrefs.choice
            // Runs each time this branch enters composition, not on every recomposition.
            LaunchedEffect(Unit) { PrinterPrefs.load(context) }
            SettingsCard { SettingsScreenItem8(choice, onSetup = { showPrinter = true }) }
            if (showPrinter) PrinterSetupDialog { showPrinter = false }
        }
        if (!guest && featureOn("health_consent")) SettingsCard { SettingsScreenItem9() }
        SettingsCard { SettingsScreenItem10(context, scope, version) }
    }
}
