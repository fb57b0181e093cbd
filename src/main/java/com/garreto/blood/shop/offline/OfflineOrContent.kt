/*
 * Shows the offline banner and writing area. A header message depends on whether the device still
 * has a network. Below it, one of three offline panels is chosen by kind and given the open store.
 * Last comes a button that clears the forced-local flag. Reading net.value and store.value during
 * composition makes the block redraw when either one changes.
 */
package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.TextButton

@Composable
internal fun ColumnScope.OfflineOrContent(
    kind: String, cs: ColorScheme, net: State<Boolean>, store: MutableState<OfflineStore?>
) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppIcon(R.drawable.ic_cloud_off, null, Modifier.size(20.dp), cs.tertiary)
            // net being true here means a connection exists but the screen is still offline, so
            // the text blames slow internet rather than no internet.
            Text(
                if (net.value) tr("Writing offline (slow internet)", "অফলাইনে লিখছেন (নেট খারাপ)")
                else tr("No internet — writing offline", "ইন্টারনেট নেই — অফলাইনে লিখছেন"),
                Modifier.weight(1f),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold
            )
        }
        // While the store is null only the header is drawn. Kind "pharmacy" gets the sale panel
        // and "lab" the lab bill panel. Every other value, unknown ones included, gets the chamber
        // panel.
        store.value?.let { st ->
            when (kind) {
                "pharmacy" -> OfflineSalePanel(st)
                "lab" -> OfflineLabBillPanel(st)
                else -> OfflineChamberPanel(st)
            }
        }
        // internet is available — let the user leave the local-only override
        if (net.value) TextButton(
            { Offline.forceLocal.value = false }, Modifier.testTag("offline_back_online")
        ) {
            Text(tr("Back to online mode", "অনলাইন মোডে ফিরুন"))
        }
    }
}
