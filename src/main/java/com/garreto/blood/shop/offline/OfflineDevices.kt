/*
 * Draws the offline devices page, the list of work that did not go in plainly, and the sign-out
 * gate. OfflineDevicesScreen loads an OffDevicesPage in a keyed effect and passes it, with its
 * reload counter, to the screen content. OfflineDevicesBody renders that page and owns the
 * remove-confirmation state: a row sets removing, and the dialog calls onRemove while busy is set.
 * OfflineLogoutDialog runs a sync on entry, then counts what is still unsent to decide between
 * logging out at once and asking.
 */
package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.LoadingBox
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// The devices that may work offline for a business, the work that did not go in plainly,
// and the sign-out gate that holds back while work is still waiting on this phone.

@Composable
fun OfflineDevicesBody(page: OffDevicesPage, onRemove: suspend (OffDevRow) -> Unit, onSeen: (OffMarkRow) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    val scope = rememberCoroutineScope()
    // The device whose removal is being confirmed; the dialog stays open while the removal runs.
    val removing = remember { mutableStateOf<OffDevRow?>(null) }
    // Set while a removal runs; while it is true, dismissing the dialog does nothing, so the
    // confirmation cannot close under a running removal.
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    // Revoked devices stay listed but are not counted; with three devices of which one is revoked,
    // the title reads "2 of max".
    val live = page.devices.count { !it.revoked }
    Text(
        tr("Devices ($live of ${page.max})", "যন্ত্র (${num(page.max)}টার মধ্যে ${num(live)}টা)"),
        style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold
    )
    if (page.devices.isEmpty()) {
        SmallNote(
            tr(
                "No device works offline for this business yet.",
                "এই ব্যবসার কোনো যন্ত্রে এখনো অফলাইন চালু নেই।"
            )
        )
    }
    for (d in page.devices) {
        // A revoked device gets the plainer container colour, so it stays visible but reads as no
        // longer active.
        val bg = when {
            d.revoked -> scheme.surfaceContainer
            else -> scheme.surfaceContainerLow
        }
        Surface(
            Modifier.fillMaxWidth().testTag("offline_device"),
            shape = RoundedCornerShape(12.dp),
            color = bg
        ) {
            OfflineDevicesRowContent(d, scheme, page, removing)
        }
    }
    Text(
        tr(
            "Work that did not go in plainly (45 days)",
            "যে কাজ সোজা হিসাবে ওঠেনি (৪৫ দিন)"
        ),
        style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(top = 8.dp)
    )
    if (page.marks.isEmpty()) {
        SmallNote(
            tr(
                "Nothing — everything went in.",
                "কিছু নেই — সব হিসাবে উঠেছে।"
            )
        )
    }
    for (m in page.marks) {
        // Any state other than "marked" counts as refused, including states not named here.
        val refused = m.state != "marked"
        // Order matters: seen is checked first, so a seen refused mark loses the error colour; an
        // unseen refused mark gets errorContainer and an unseen marked one gets tertiaryContainer.
        val bg = when {
            m.seen -> scheme.surfaceContainerLow
            refused -> scheme.errorContainer
            else -> scheme.tertiaryContainer
        }
        Surface(
            Modifier.fillMaxWidth().testTag("offline_mark"),
            shape = RoundedCornerShape(12.dp),
            color = bg
        ) {
            OfflineDevicesBodyRow(m, refused, scheme, page, onSeen)
        }
    }

    // Read once, so the dialog works with one non-null device through this composition even if
    // removing is cleared meanwhile.
    val d = removing.value
    if (d != null) {
        FormDialog(
            OfflineDevicesText.removeQ(if (d.name.isNotBlank()) d.name else d.series),
            { if (!busy.value) removing.value = null },
            {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        if (d.shop) {
                            OfflineDevicesText.removeShopConfirm()
                        } else {
                            OfflineDevicesText.removeConfirm()
                        },
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // Shows the message left by a failed removal; the dialog stays open so the
                    // user can retry or cancel.
                    ErrorText(err.value)
                }
            },
            { OfflineDevicesBodyRemoveButton(scope, onRemove, d, busy, err, removing)() },
            { OfflineDevicesBodyCancelButton(removing, busy)() },
        )
    }
}

@Composable
fun OfflineDevicesScreen(kind: String, bizId: String, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    val page = remember { mutableStateOf<OffDevicesPage?>(null) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val info = remember { mutableStateOf<String?>(null) }
    // Bumped to load the page again
    val reload = remember { mutableIntStateOf(0) }

    // Keyed on the counter, so each bump cancels any load still running and starts a new one.
    LaunchedEffect(reload.intValue) {
        runCatching { OfflineDevicesApi.load(kind, bizId) }
            .onSuccess {
                page.value = it
                // The error is cleared only by a successful load.
                errorMsg.value = null
            }
            .onFailure { e ->
                if (e is CancellationException) throw e
                // The last loaded page is kept on failure, so the error appears beside old data
                // rather than replacing it.
                errorMsg.value = e.userText()
            }
    }

    FullScreenDialog(onClose) {
        OfflineDevicesScreenContent(onClose, scope, info, errorMsg, page, reload)()
    }
}

/** Sign-out gate: first tries to send the waiting work. If nothing is left it logs out at once;
 *  otherwise it shows how many records are still on this phone and lets the user log out anyway. */
@Composable
fun OfflineLogoutDialog(onDismiss: () -> Unit, onLogout: () -> Unit) {
    // Stays null until the unsent count is known and above zero; it gates both the warning text
    // and the log-out-anyway button.
    var left by remember { mutableStateOf<Int?>(null) }
    // Keyed on Unit, so the sync and the count run once each time the dialog enters composition.
    LaunchedEffect(Unit) {
        runCatching { Offline.syncAll(false, 0L) }
            .onFailure { e -> if (e is CancellationException && e !is TimeoutCancellationException) throw e }
        val unsent = runCatching { Offline.unsentNow() }
            .getOrElse { e ->
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                // When counting fails for a reason other than cancellation, the count falls back
                // to zero.
                0
            }
        // A count of zero logs out without showing the question; any other count stores the
        // number, and the dialog then shows the warning.
        if (unsent == 0) onLogout() else left = unsent
    }
    val n = left

    FormDialog(
        tr("Log out", "লগআউট"),
        onDismiss,
        {
            Column(Modifier.testTag("offline_logout"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (n != null) {
                    Text(
                        OfflineText.unsentLogout(n),
                        color = MaterialTheme.colorScheme.error,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleSmall
                    )
                    Text(
                        tr(
                            "They stay on this phone and go to the server only when you log in here again. Connect to the internet and wait, or log out anyway.",
                            "\u0995\u09be\u099c\u0997\u09c1\u09b2\u09cb \u098f\u0987 \u09ab\u09cb\u09a8\u09c7 \u09a5\u09be\u0995\u09ac\u09c7, \u0986\u09ac\u09be\u09b0 \u098f\u0996\u09be\u09a8\u09c7 \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09b2\u09c7 \u09a4\u09ac\u09c7\u0987 \u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0\u09c7 \u09af\u09be\u09ac\u09c7\u0964 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f\u09c7 \u09af\u09c1\u0995\u09cd\u09a4 \u09b9\u09af\u09bc\u09c7 \u098f\u0995\u099f\u09c1 \u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c1\u09a8, \u09a8\u09af\u09bc\u09a4\u09cb \u09a4\u09ac\u09c1 \u09b2\u0997\u0986\u0989\u099f \u0995\u09b0\u09c1\u09a8\u0964"
                        ),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        },
        {
            // Enabled only once left holds a count, so the user cannot skip the sync and the count
            // by pressing it early.
            TextButton(onLogout, Modifier.testTag("offline_logout_anyway"), n != null) {
                Text(OfflineDevicesText.logoutAnyway())
            }
        },
        {
            // Cancel stays enabled throughout, so the user can leave while the sync is still
            // running.
            TextButton(onDismiss) {
                Text(tr("Cancel", "বাতিল"))
            }
        },
    )
}
