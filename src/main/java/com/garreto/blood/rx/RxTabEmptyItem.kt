/*
 * Draws the row shown when the selected tab has nothing to list, with a message for that tab and,
 * on the active tab, a shortcut to the past tab. It reads the full list only to count past
 * prescriptions. It both reads and writes the caller's tab state, so tapping the shortcut switches
 * the tab itself.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

internal class RxTabEmptyItem(
    private val all: List<Rx>?,
    private val tabState: MutableState<RxTab>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // A null list counts as empty, giving 0 and no shortcut; three prescriptions of which two
        // are past give 2.
        val pastCount = (all ?: emptyList()).count(RxStateText::past)
        Column(
            modifier = Modifier.fillMaxWidth(1.0f).padding(vertical = 12.dp)
                .testTag("rx-tab-empty"),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Used as an expression, this when must cover every RxTab constant, so adding one
            // needs a branch here.
            val message = when (tabState.value) {
                RxTab.ACTIVE -> tr(
                    "No ongoing prescriptions right now.", "এখন চলমান কোনো প্রেসক্রিপশন নেই।"
                )
                RxTab.PAST -> tr("No previous prescriptions.", "পূর্বের কোনো প্রেসক্রিপশন নেই।")
                RxTab.ALL -> tr("No prescriptions.", "কোনো প্রেসক্রিপশন নেই।")
            }
            Text(
                message,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Nothing ongoing but some past ones: offer a jump to the past tab.
            if (tabState.value === RxTab.ACTIVE && pastCount > 0) TextButton(
                onClick = { tabState.value = RxTab.PAST },
            ) { Text(tr("Past prescriptions", "পূর্বের প্রেসক্রিপশন")) }
        }
    }
}
