/*
 * Shows a row confirming that a point was taken, worded by whether it came from the map or the
 * device. Under that text sits an underlined link that opens the point in Google Maps, and beside
 * it a Remove button. The link's coordinates come from pair, whose two entries are treated as
 * latitude-longitude Numbers. Remove builds a modified AmbLocation and hands it to the callback
 * currently held in changeState.
 */
package com.garreto.blood.ambulance

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

// "Location taken" row — provenance + coordinates → link to open Google Maps + action that clears the taken point
private class LocationTakenRow(
    private val changeState: State<(AmbLocation) -> Unit>,
    private val location: AmbLocation,
    private val scheme: ColorScheme,
    private val context: Context,
    private val pair: Pair<*, *>
) {
    @Composable
    operator fun invoke() {
        // Any pointFrom other than "map", including null, is worded as the current location.
        val s = if (location.pointFrom == "map") tr("Place from the map taken \u2713", "ম্যাপের জায়গা নেওয়া হয়েছে \u2713")
        else tr("Current location taken \u2713", "এখনকার জায়গা নেওয়া হয়েছে \u2713")
        Row(
            Modifier.padding(start = 12.dp, top = 6.dp, bottom = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the text column fill the width left over after the Remove button.
            Column(Modifier.weight(1f)) {
                Text(s, color = scheme.onPrimaryContainer, style = MaterialTheme.typography.bodyMedium)
                // Both pair entries are cast to Number only when the link is tapped, so a
                // non-numeric entry throws ClassCastException then, not during composition. The
                // lambda is rebuilt only when context or pair changes.
                val onMapsClick =
                    remember(context, pair) {
                    {
                        MapsLink.open(
                            context,
                            (pair.first as Number).toDouble(),
                            (pair.second as Number).toDouble()
                        )
                    }
                }
                val s1 = tr("See on Google Maps", "Google ম্যাপে দেখুন")
                Text(
                    s1,
                    modifier = Modifier.padding(top = 2.dp).clickable(onClick = onMapsClick).testTag("amb_gmaps"),
                    color = scheme.primary,
                    style = MaterialTheme.typography.labelLarge,
                    textDecoration = TextDecoration.Underline
                )
            }
            // changeState.value is read at tap time, so the newest callback runs. The district
            // itself is kept.
            val onAskClick =
                remember(changeState, location) {
                {
                    // Drops the taken point; an upazila that was filled in automatically goes with it
                    changeState.value(
                        location.copy(
                            upazilaId = if (location.upazilaAuto) null else location.upazilaId,
                            point = null,
                            pointFrom = null,
                            upazilaAuto = false
                        )
                    )
                }
            }
            // For example, upazilaAuto true with upazilaId 5 sends upazilaId null, while
            // upazilaAuto false keeps 5. In every case point, pointFrom and upazilaAuto end up
            // null, null and false.
            TextButton(onClick = onAskClick) { Text(tr("Remove", "মুছুন")) }
        }
    }
}
