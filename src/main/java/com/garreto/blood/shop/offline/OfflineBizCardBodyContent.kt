/*
 * Draws the body of the offline-mode card inside the caller's column, choosing one of two layouts
 * from registered. Before registration it explains offline work and shows a button that launches
 * OfflineBizCardBodyEnable in scope, handing it busy, errorMsg, onEnable and infoMsg. This
 * composable reads those same three MutableState holders, so values written to them show up here
 * on recomposition. After registration it shows infoMsg, status lines, an open-desk button and,
 * while online, a checkbox for Offline.forceLocal. The devices link can appear in either layout.
 */
package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.work.PrimaryAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Card body for offline mode: turn it on for this phone, or manage it once registered.
private class OfflineBizCardBodyContent(
    private val registered: Boolean,
    private val word: String,
    private val revokedBefore: Boolean,
    private val online: Boolean,
    private val scope: CoroutineScope,
    private val onEnable: suspend () -> Unit,
    private val status: OfflineStatus?,
    private val onOpen: () -> Unit,
    private val onDevices: (() -> Unit)?,
    private val scheme: ColorScheme,
    private val errorMsg: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val infoMsg: MutableState<String?>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Although Content extends ColumnScope, it wraps everything in its own Column, so the 16dp
        // padding and 8dp spacing apply only inside this card body.
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AppIcon(R.drawable.ic_cloud_off, null, tint = scheme.primary, modifier = Modifier.size(20.dp))
                Text(tr("Work without internet", "ইন্টারনেট ছাড়াও কাজ"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            }
            if (!registered) {
                // Both language versions get word: it is interpolated into the English text and
                // concatenated into the Bengali text.
                SmallNote(tr(
                    "Write $word and give receipts on this phone even with no internet. " +
                        "They go to the server by themselves when the internet is back. " +
                        "New work up to 7 days offline; the server takes it up to 45 days later.",
                    "ইন্টারনেট না থাকলেও এই ফোনে " +
                        word +
                        " লিখে রসিদ দিতে পারবেন। নেট এলে নিজে থেকে সার্ভারে যাবে। নতুন কাজ সর্বোচ্চ ৭ দিন অফলাইনে; সার্ভার ৪৫ দিন পর্যন্ত নেয়।",
                ))
                // This note about a new receipt series appears only before registration, because
                // it sits inside the unregistered branch.
                if (revokedBefore) {
                    SmallNote(tr(
                        "This phone was removed earlier. Turning it on again gives it a new receipt series.",
                        "এই ফোন আগে সরানো হয়েছিল। আবার চালু করলে নতুন রসিদ-সিরিজ পাবে।",
                    ))
                }
                // The hint appears only when offline, which matches enabled = online on the button
                // below.
                if (!online) SmallNote(OfflineText.needOnline())
                // errorMsg.value is read on every recomposition, so an error set by the enable
                // routine appears here without further wiring.
                ErrorText(errorMsg.value)
                // The click only launches a coroutine in scope and returns at once; busy.value
                // drives the button's busy state while the routine runs.
                PrimaryAction(
                    tr("Turn on for this phone", "এই ফোনে চালু করুন"),
                    R.drawable.ic_check_circle,
                    { scope.launch { OfflineBizCardBodyEnable(busy, errorMsg, onEnable, infoMsg).run() } },
                    Modifier.fillMaxWidth().testTag("offline_enable"),
                    busy = busy.value,
                    enabled = online,
                )
            } else {
                // infoMsg appears only in the registered layout.
                InfoText(infoMsg.value)
                OfflineStatusLines(status, online)
                PrimaryAction(
                    tr("Open offline desk", "অফলাইন ডেস্ক খুলুন"),
                    R.drawable.ic_cloud_off,
                    onOpen,
                    Modifier.fillMaxWidth().testTag("offline_open"),
                )
                // The checkbox is not composed at all while offline, so forceLocal can only be
                // toggled from here when online.
                if (online) {
                    // collectAsState subscribes to the shared Offline.forceLocal value, so a
                    // change made anywhere recomposes this checkbox.
                    val force by Offline.forceLocal.collectAsState()
                    Row(
                        Modifier.heightIn(min = 48.dp).testTag("offline_force"),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The new value is written straight back to Offline.forceLocal, which then
                        // flows back into force and ticks the box.
                        Checkbox(checked = force, onCheckedChange = { Offline.forceLocal.value = it })
                        Text(tr(
                            "Slow internet? Write offline here",
                            "নেট খারাপ? এখানেই অফলাইনে লিখুন",
                        ), style = MaterialTheme.typography.bodyMedium)
                    }
                }
                SmallNote(tr(
                    "When the internet is slow or off, write $word there — receipts print on this phone.",
                    "নেট না থাকলে বা খুব ধীর হলে সেখানে " +
                        word +
                        " লিখুন — রসিদ এই ফোনেই।",
                ))
            }
            // onDevices is optional; passing null hides the link in both layouts.
            if (onDevices != null) {
                // heightIn(min = 48.dp) keeps the tap target at least 48dp tall, as the checkbox
                // row above also does.
                TextButton(onClick = onDevices, Modifier.heightIn(min = 48.dp).testTag("offline_devices_open")) {
                    Text(tr("Offline devices", "অফলাইন ডিভাইস"))
                }
            }
        }
    }
}
