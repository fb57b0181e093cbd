/*
 * Draws the Finish trip button for a call. When invAmb is true, a tap sets finishing directly;
 * otherwise it sets confirmFinish. Both branches share the 48dp minimum height, the amb_finish
 * test tag, the busy-based enabled flag and the same ButtonContent call.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent

/** One-tap Finish trip. */
internal class AmbulanceFinishButton(
    private val invAmb: Boolean,
    private val req: AmbDriverReq,
    private val busy: MutableState<String?>,
    private val finishing: MutableState<AmbDriverReq?>,
    private val confirmFinish: MutableState<AmbDriverReq?>,
) {
    @Composable
    operator fun invoke() {
        // Any pending action, on this call or another, disables the button, because busy holds a
        // single key.
        val enabled = busy.value == null
        // The tag is the same in both branches, so a test finds the button whatever invAmb is.
        val mod = Modifier.heightIn(min = 48.dp).testTag("amb_finish")
        if (invAmb) {
            // Finish straight in, no confirm step.
            Button(onClick = { finishing.value = req }, modifier = mod, enabled = enabled) {
                // b is true only when busy equals this call's key and the status is "arrived"; for
                // example, a matching key with status "open" gives false.
                val b = busy.value == req.key && req.status == "arrived"
                ButtonContent(b, tr("Finish trip", "ট্রিপ শেষ"), null)
            }
        } else {
            // Without invAmb, the tap only records the call in confirmFinish and leaves finishing
            // untouched.
            Button(onClick = { confirmFinish.value = req }, modifier = mod, enabled = enabled) {
                val b = busy.value == req.key && req.status == "arrived"
                ButtonContent(b, tr("Finish trip", "ট্রিপ শেষ"), null)
            }
        }
    }
}
