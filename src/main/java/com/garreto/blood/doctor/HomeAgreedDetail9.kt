/*
 * Shows the cancel-reason radios above an explanation text. The reason and note values are read
 * and written through two MutableState objects that the caller owns, so each choice lands directly
 * in the caller's state and triggers recomposition there.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.sp

class HomeAgreedDetail9(
    private val reasonDelegate: MutableState<String>,
    private val noteDelegate: MutableState<String>
) {
    /**
     * These delegated properties are live views of the caller's states, not copies.
     */
    private var reason by reasonDelegate
    private var note by noteDelegate

    @Composable
    operator fun invoke() {
        Column {
            // Each setter lambda is remembered per state object, so HomeReasonRadios gets stable
            // callbacks.
            HomeReasonRadios(reason, note, remember(reasonDelegate) { { reason = it } }, remember(noteDelegate) { { note = it } })
            Text(
                HomeBookText.proCancelText(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp
            )
        }
    }
}
