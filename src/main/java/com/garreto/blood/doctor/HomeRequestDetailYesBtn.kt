/*
 * Renders a Compose button that answers a home booking: a click passes the shared busy, reason,
 * error and note states, the scope, booking, context and onChanged callback to
 * HomeRequestDetailAnswer, with true as the last argument. The busy flag drives both whether the
 * button is enabled and what it shows.
 */
package com.garreto.blood.doctor

import android.content.Context
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.Button
import kotlinx.coroutines.CoroutineScope

/** The "yes" answer button of a home request; disabled while an answer is in flight. */
private class HomeRequestDetailYesBtn(
    private val busyDelegate: MutableState<Boolean>,
    private val reasonDelegate: MutableState<String>,
    private val errDelegate: MutableState<String>,
    private val noteDelegate: MutableState<String>,
    private val scope: CoroutineScope,
    private val booking: HomeBooking,
    private val context: Context,
    private val onChanged: (String, String) -> Unit,
    private val cantDelegate: MutableState<String>
) {
    /**
     * The caller's modifier is kept, and a 48dp minimum height and the home_yes test tag are added
     * to it.
     */
    @Composable
    operator fun invoke(modifier: Modifier) {
        // Reading the state here means any change to the busy flag recomposes the button, so
        // enabled stays current.
        val btnBusy = busyDelegate.value
        Button(
            onClick = {
                HomeRequestDetailAnswer(
                    scope,
                    busyDelegate,
                    reasonDelegate,
                    errDelegate,
                    noteDelegate,
                    booking,
                    context,
                    onChanged,
                    true
                )
            },
            modifier = modifier.heightIn(min = 48.dp).testTag("home_yes"),
            enabled = !btnBusy
        ) {
            // While busy, a small spinner replaces the label; otherwise cantDelegate's current
            // text is shown.
            if (busyDelegate.value) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            } else {
                Text(cantDelegate.value)
            }
        }
    }
}
