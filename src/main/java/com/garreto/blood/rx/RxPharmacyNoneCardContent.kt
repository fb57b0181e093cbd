/*
 * Builds a padded column with one text line per pharmacy that lacks some meds, followed by a
 * full-width button. The button only sets the caller-owned `finding` flag to true, so whoever
 * holds that state reacts to it and clears it.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button

/** Body of the card listing, per pharmacy, the meds it doesn't have, with a button to look elsewhere. */
@Composable
internal fun RxPharmacyNoneCardContent(
    rx: Rx,
    scheme: ColorScheme,
    finding: MutableState<Boolean>,
) {
    // The 6 dp spacing sits between every text line and also above the button.
    Column(
        Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Each entry gives one line, joining the pharmacy name and the second component of each
        // med with ", ". For pharmacy "A" with meds named "X" and "Y", the line ends "A" +
        // separator + "X, Y". With no entries, only the button shows.
        rx.pharmacyNone.forEach { e ->
            Text(
                tr("Not at ", "") + e.pharmacyName +
                    tr(": ", "-এ নেই: ") +
                    e.meds.joinToString(", ") { (_, name) -> name },
                color = scheme.onTertiaryContainer,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The test tag lets UI tests find this button.
        Button(
            onClick = { finding.value = true },
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)
                .testTag("rx_find_elsewhere"),
        ) {}
    }
}
