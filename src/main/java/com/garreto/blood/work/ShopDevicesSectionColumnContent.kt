/*
 * Renders the card body for the shop's offline devices: a count header, one row per device with
 * its details and a remove button, then any error or info message. All state comes from the caller
 * as shared MutableState values. The remove button only stores the chosen row in removing and does
 * not revoke anything itself. While busy is true every remove button is disabled, and errorMsg and
 * infoMsg are read on each recomposition.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.shop.counter.DeskText
import com.garreto.blood.shop.offline.OffDevRow

/** Card content listing the shop's offline devices, each with a remove button. */
internal class ShopDevicesSectionColumnContent(
    private val list: List<OffDevRow>,
    private val scheme: ColorScheme,
    private val busy: MutableState<Boolean>,
    private val removing: MutableState<OffDevRow?>,
    private val errorMsg: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Padding and 6.dp spacing apply to every child, including the header, the empty-list note
        // and the trailing message texts.
        Column(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                DeskText.devices(list.size),
                modifier = Modifier.testTag("shop_devices_count"),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
            // An empty list still shows the count header, built from list.size of 0, with this
            // note beneath it.
            if (list.isEmpty()) {
                SmallNote(StaffPinText.noDevices())
            }
            list.forEachIndexed { index, row ->
                if (index > 0) {
                    HorizontalDivider()
                }
                Row(
                    modifier = Modifier.fillMaxWidth().testTag("shop_device"),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives this text column all width the button leaves, which keeps
                    // the button at the row's end.
                    Column(modifier = Modifier.weight(1f)) {
                        // Name and series, skipping blank parts
                        Text(
                            listOf(row.name, row.series).filter { !it.isBlank() }.joinToString(" \u00b7 "),
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        // Each detail is added only when present: a blank nowName drops the
                        // working part, and a lastSyncAt of 0 or less drops the last-seen part.
                        // With both missing, details is empty and the second line is not drawn.
                        val working = row.nowName.takeIf { !it.isBlank() }?.let { DeskText.workingNow(it) }
                        val lastSeen = row.lastSyncAt.takeIf { it > 0L }?.let { StaffPinText.lastSeen(timeAgo(it)) }
                        val details = listOfNotNull(working, lastSeen)
                        if (details.isNotEmpty()) {
                            Text(
                                details.joinToString(" \u00b7 "),
                                color = scheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                    // A tap only records the row in removing for other code to act on. The button
                    // is disabled while busy is true, and heightIn keeps it at least 48.dp tall.
                    TextButton(
                        onClick = { removing.value = row },
                        modifier = Modifier.heightIn(min = 48.dp).testTag("shop_device_remove"),
                        enabled = !busy.value,
                    ) {
                        Text(StaffWords.remove(), color = scheme.error)
                    }
                }
            }
            ErrorText(errorMsg.value)
            InfoText(infoMsg.value)
        }
    }
}
