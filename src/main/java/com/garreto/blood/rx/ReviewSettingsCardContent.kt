/*
 * Draws the review settings card as a heading, a one-line summary and a Change button, all driven
 * by three states the caller owns. The card only reads sState and errorMsgState, and its only
 * write is setting openState to true. Showing the dialog is left to whatever code observes
 * openState. Loading is left to whatever code fills sState, or errorMsgState when loading fails.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

// Body of the review settings card; the button opens the settings dialog once settings are loaded.
@Suppress("UnusedReceiverParameter")
@Composable
internal fun ColumnScope.ReviewSettingsCardContent(
    cs: ColorScheme,
    sState: MutableState<ReviewSettings?>,
    errorMsgState: MutableState<String?>,
    openState: MutableState<Boolean>,
) {
    Column(
        Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            text = tr(
                "Online report review",
                "\u0985\u09a8\u09b2\u09be\u0987\u09a8\u09c7 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a6\u09c7\u0996\u09be",
            ),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
        // Settings summary, else the load error, else an ellipsis while loading.
        val line = sState.value?.let { RxNetText.settingsLine(it) } ?: errorMsgState.value ?: "\u2026"
        // The test tag lets UI tests find the summary line, whichever of its three texts it
        // currently holds.
        Text(
            text = line,
            modifier = Modifier.testTag("review_settings_line"),
            color = cs.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // The remembered lambda has no keys, so it keeps the openState passed at first composition
        // and hands TextButton the same instance on every recomposition.
        val onOpen = remember { { openState.value = true } }
        // The button is disabled while sState is null, which covers both loading and a failed
        // load, so openState can only be set once there are settings to edit.
        TextButton(
            onClick = onOpen,
            modifier = Modifier.heightIn(min = 48.dp),
            enabled = sState.value != null,
        ) {
            Text(tr("Change", "\u09aa\u09b0\u09bf\u09ac\u09b0\u09cd\u09a4\u09a8"))
        }
    }
}
