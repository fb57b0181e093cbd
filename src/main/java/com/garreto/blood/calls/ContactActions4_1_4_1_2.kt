/*
 * Composable content that shows the text for one call option, chosen by ContactActions$label from
 * the three label strings it is given.
 */
package com.garreto.blood.calls

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ContactActions4_1_4_1_2(
    private val o: CallOption,
    private val phoneCallLabel: String,
    private val appCallLabel: String,
    private val videoLabel: String,
) {

    @Composable
    operator fun invoke() {
        Text(contactOptionLabel(phoneCallLabel, appCallLabel, videoLabel, o))
    }
}
