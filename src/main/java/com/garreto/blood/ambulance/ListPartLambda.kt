/*
 * Draws the fleet list section as a composable called like a function. It may show a sharing-off
 * row whose button passes a settings route to go. It then shows a load-failure row, nothing while
 * loading, or the car rows, and always ends with a note. All values come from the caller. The only
 * state written here is the retry counter.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.TextButton

private class ListPartLambda(
    private val list: List<FleetCar>?,
    private val shareState: androidx.compose.runtime.MutableState<Boolean?>,
    private val go: (String) -> Unit,
    private val errorState: androidx.compose.runtime.MutableState<String?>,
    private val retryState: androidx.compose.runtime.MutableIntState,
    private val nowState: androidx.compose.runtime.MutableState<Long>,
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.fillMaxWidth().testTag("fleet_list"),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Sharing is known to be off: say so and offer a way to the location settings.
            if (shareState.value == false) {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // weight(1f) gives the text whatever width the button leaves, so a long label
                    // wraps rather than squeezing the button.
                    Text(
                        text = FleetText.shareOff(),
                        modifier = Modifier.weight(1f).padding(top = 12.dp).testTag("fleet_share_off"),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // The minimum height keeps the tap target at least 48 dp tall.
                    TextButton(
                        onClick = { go("settings/location") },
                        modifier = Modifier.heightIn(min = 48.dp).testTag("fleet_turn_on"),
                        content = { Text(FleetText.turnOn()) }
                    )
                }
            }
            val li = list
            val err = errorState.value
            // An error shows only while no list is held. Once a list exists it is drawn even if
            // errorState still holds a message.
            if (li == null && err != null) {
                // Each tap adds one to retryState, so every retry produces a new value.
                com.garreto.blood.core.ui.LoadFailedRow(err, { retryState.intValue = retryState.intValue + 1 })
            } else if (li == null) {
                // still loading: show nothing
            } else {
                FleetRows(li, nowState.value)
            }
            // The note is drawn in every state, including loading and failure.
            com.garreto.blood.core.ui.SmallNote(FleetText.note())
        }
    }
}
