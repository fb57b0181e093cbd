/*
 * Renders the Profile tab's account rows in the caller's column, with a divider after each row
 * except the last. No row does the work itself. The switch, logout-confirm, logout-everywhere and
 * email rows set a MutableState flag owned by the caller, which then shows the matching dialog.
 * Pause and delete set AccountNav.open to a route string instead. DemoLogin.isDemo is checked
 * against the current uid on every composition, so a demo session sees the role switch and never
 * the email change row.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.tr
import com.garreto.blood.shop.offline.Offline

/** The account actions card on the Profile tab: demo role switch, log out, email change, pause and delete. */
@Composable
internal fun ColumnScope.ProfileTabActions(onLogout: () -> Unit, demoSwitch: MutableState<Boolean>, loggingOut: MutableState<Boolean>, logoutAll: MutableState<Boolean>, emailChange: MutableState<Boolean>) {
    // Only demo sessions get the role switch row, and it has its own divider so the spacing
    // matches the rows below.
    if (DemoLogin.isDemo(AuthRepository.currentUid)) {
        ActionRow(icon = R.drawable.ic_sync, title = tr("Switch role", "রোল বদলান"), subtitle = tr("Demo", "ডেমো"), onClick = { demoSwitch.value = true })
        HorizontalDivider()
    }
    // With offline scopes held, ask first instead of logging out right away.
    ActionRow(icon = R.drawable.ic_logout, title = tr("Log out", "লগআউট"), onClick = { if (Offline.hasScopes()) loggingOut.value = true else onLogout() })
    // "Log out everywhere" always raises the logoutAll flag, even when no offline scopes are held,
    // so the caller can confirm first.
    HorizontalDivider()
    ActionRow(
        icon = R.drawable.ic_logout,
        title = tr("Log out everywhere", "সব জায়গা থেকে লগআউট"),
        subtitle = tr("A lost phone or a computer you used", "হারানো ফোন বা অন্যের কম্পিউটার"),
        onClick = { logoutAll.value = true },
        testTag = "profile_logout_all",
    )
    HorizontalDivider()
    // This is the opposite of the demo check above, so exactly one of the two optional rows
    // appears.
    if (!DemoLogin.isDemo(AuthRepository.currentUid)) {
        // If currentEmail is null, the subtitle reads "Now: " with nothing after it.
        ActionRow(
            icon = R.drawable.ic_mail,
            title = tr("Change email", "ইমেইল বদলান"),
            subtitle = tr("Now: ", "এখন: ") + (AuthRepository.currentEmail ?: ""),
            onClick = { emailChange.value = true },
            testTag = "profile_change_email",
        )
        HorizontalDivider()
    }
    // The row leaves this card by route: "deactivate" set on AccountNav.open decides what opens
    // next.
    ActionRow(
        icon = R.drawable.ic_schedule,
        title = tr("Pause account", "অ্যাকাউন্ট সাময়িক বন্ধ রাখুন"),
        subtitle = tr("Nothing is deleted; turn it back on any time", "কিছু মুছবে না, যখন খুশি আবার চালু"),
        onClick = { AccountNav.open.value = "deactivate" },
        testTag = "profile_pause_account",
    )
    HorizontalDivider()
    // Delete uses the theme's error colour, and its "delete" route is the last row, so no divider
    // follows it.
    ActionRow(
        icon = R.drawable.ic_delete,
        title = tr("Delete account", "অ্যাকাউন্ট মুছুন"),
        color = MaterialTheme.colorScheme.error,
        onClick = { AccountNav.open.value = "delete" },
        testTag = "profile_delete_account",
    )
}
