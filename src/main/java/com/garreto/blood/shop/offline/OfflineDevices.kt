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
fun OfflineDevicesBody(page: OffDevicesPage, onRemove: (String, Boolean) -> Unit, onSeen: (String) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    var selected by remember { mutableStateOf<OffDevRow?>(null) }
    // Only devices that are not blocked count toward the limit. For example, 3 devices with 1
    // blocked and max 5 reads "2 of 5".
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
        val bg = when {
            d.revoked -> scheme.surfaceContainer
            else -> scheme.surfaceContainerLow
        }
        Surface(
            Modifier.fillMaxWidth().testTag("offline_device"),
            shape = RoundedCornerShape(12.dp),
            color = bg
        ) {
            Row(
                Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    // The shop suffix reads the same in both languages.
                    val shop = if (d.shop) {
                        tr(
                            "  ·  ${page.shopName}",
                            "  ·  ${page.shopName}"
                        )
                    } else {
                        ""
                    }
                    // A blank name falls back to the series.
                    Text(
                        "${if (d.name.isNotBlank()) d.name else d.series}$shop",
                        style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold
                    )
                    val rev = if (d.revoked) {
                        " ${tr("  ·  blocked", "  ·  বন্ধ")}"
                    } else {
                        ""
                    }
                    Text(
                        "${tr(
                            "last here ${ago(d.lastSeen)}",
                            "শেষে এখানে ${ago(d.lastSeen)}"
                        )} $rev",
                        style = MaterialTheme.typography.labelSmall,
                        color = scheme.onSurfaceVariant
                    )
                }
                TextButton(onClick = { selected = d }, Modifier.testTag("offline_device_manage")) {
                    Text(if (d.revoked) tr("Allow", "অনুমতি দিন") else tr("Manage", "পরিচালনা"))
                }
            }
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
        // Any state other than "marked" is treated as refused, including states this screen does
        // not name.
        val refused = m.state != "marked"
        val bg = when {
            // Seen is checked first, so a seen refusal drops back to the plain colour.
            m.seen -> scheme.surfaceContainerLow
            refused -> scheme.errorContainer
            else -> scheme.tertiaryContainer
        }
        Surface(
            Modifier.fillMaxWidth().testTag("offline_mark"),
            shape = RoundedCornerShape(12.dp),
            color = bg
        ) {
            Row(
                Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    // A blank label shows as unreadable instead of an empty title.
                    Text(
                        "${title(m.kind)}: ${if (m.label.isNotBlank()) m.label else tr(
                            "unreadable",
                            "পড়া যায়নি"
                        )}",
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = if (m.seen) FontWeight.Normal else FontWeight.SemiBold
                    )
                    val reason = if (m.reason.isNotBlank()) {
                        "(${m.reason})  ·  "
                    } else {
                        ""
                    }
                    Text(
                        "$reason${m.time}",
                        style = MaterialTheme.typography.labelSmall,
                        color = scheme.onSurfaceVariant
                    )
                }
                // Only unseen marks get a Done button, and onSeen sends a one-item list.
                if (!m.seen) {
                    TextButton(onClick = { onSeen(m.id) }, Modifier.testTag("offline_seen")) {
                        Text(tr("Done", "ঠিক আছে"))
                    }
                }
            }
        }
    }

    val d = selected
    if (d != null) {
        // This scope is remembered only while a device is selected, so it is cancelled when the
        // dialog closes.
        val scope = rememberCoroutineScope()
        var busy by remember { mutableStateOf(false) }
        var err by remember { mutableStateOf<String?>(null) }
        FormDialog(
            OfflineDevicesText.removeQ(if (d.name.isNotBlank()) d.name else d.series),
            // The dialog stays open while the removal is running
            { if (!busy) selected = null },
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
                    ErrorText(err)
                }
            },
            {
                TextButton(
                    onClick = {
                        busy = true
                        err = null
                        scope.launch {
                            try {
                                // onRemove as passed by OfflineDevicesScreen only launches its own
                                // work and returns. So selected is cleared straight away, and a
                                // failed removal shows in the screen's error text rather than
                                // here.
                                onRemove(d.id, d.shop)
                                selected = null
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Exception) {
                                err = e.userText()
                            } finally {
                                busy = false
                            }
                        }
                    },
                    enabled = !busy
                ) { Text(tr("Log out this phone", "এই ফোন থেকে লগআউট")) }
            },
            {
                TextButton(onClick = { selected = null }, enabled = !busy) {
                    Text(tr("Cancel", "বাতিল"))
                }
            },
        )
    }
}

@Composable
fun OfflineDevicesScreen(kind: String, bizId: String, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    var page by remember { mutableStateOf<OffDevicesPage?>(null) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var notice by remember { mutableStateOf<String?>(null) }
    // Bumped to load the page again
    var reload by remember { mutableIntStateOf(0) }

    // The key is reload, so each bump cancels any load still running and starts a fresh one.
    LaunchedEffect(reload) {
        runCatching { OfflineDevicesApi.load(kind, bizId) }
            .onSuccess {
                page = it
                // The error is cleared only by a successful load. A notice stays until the next
                // removal sets it again.
                errorMsg = null
            }
            .onFailure { e ->
                if (e is CancellationException) throw e
                errorMsg = e.userText()
            }
    }

    FullScreenDialog(onClose) {
        PaneHeader(
            tr("Devices working offline", "অফলাইনে কাজ করে যেসব যন্ত্র"),
            tr("Which phones may work without the server.", "কোন কোন ফোন সার্ভার ছাড়াও কাজ করতে পারবে।")
        )
        ErrorText(errorMsg)
        notice?.let { SmallNote(it) }
        val p = page
        // The page is never reset on reload, so the old list stays shown while it refreshes. Only
        // the first load shows the spinner.
        if (p == null) {
            LoadingBox()
            return@FullScreenDialog
        }

        // Without server sign-out the intro with the device limit is replaced by a note.
        if (!p.serverSignOut) {
            SmallNote(OfflineDevicesText.noServerSignOut())
        } else {
            Text(
                OfflineDevicesText.intro(p.max),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        OfflineDevicesBody(
            p,
            onRemove = { id, shop ->
                scope.launch {
                    runCatching { OfflineDevicesApi.disable(id, shop) }
                        .onSuccess { ok ->
                            notice = if (ok) null else OfflineDevicesText.gone()
                            reload++
                        }
                        .onFailure { e ->
                            if (e is CancellationException) throw e
                            errorMsg = e.userText()
                        }
                }
            },
            onSeen = { id ->
                scope.launch {
                    // A successful mark reloads the page so the mark shows as seen.
                    runCatching { OfflineDevicesApi.seen(listOf(id)) }
                        .onSuccess { reload++ }
                        .onFailure { e ->
                            if (e is CancellationException) throw e
                            errorMsg = e.userText()
                        }
                }
            }
        )
    }
}

/** Sign-out gate: first tries to send the waiting work. If nothing is left it logs out at once;
 *  otherwise it shows how many records are still on this phone and lets the user log out anyway. */
@Composable
fun OfflineLogoutDialog(onDismiss: () -> Unit, onLogout: () -> Unit) {
    // Null means the send and count are still running; the body stays empty until then.
    var left by remember { mutableStateOf<Int?>(null) }
    LaunchedEffect(Unit) {
        runCatching { Offline.syncAll(false, 0L) }
            .onFailure { e -> if (e is CancellationException && e !is TimeoutCancellationException) throw e }
        val unsent = runCatching { Offline.unsentNow() }
            .getOrElse { e ->
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                // If the count itself fails it is taken as zero, so the dialog logs out at once.
                0
            }
        // When nothing is left, onLogout runs from inside the effect and the count is never shown.
        // Otherwise left becomes the number shown below.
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
            // The third argument is n != null, so it depends on the unsent count having been
            // found.
            TextButton(onLogout, Modifier.testTag("offline_logout_anyway"), n != null) {
                Text(OfflineDevicesText.logoutAnyway())
            }
        },
        {
            TextButton(onDismiss) {
                Text(tr("Cancel", "বাতিল"))
            }
        },
    )
}
