/*
 * Renders one ambulance call as a card: a finished trip goes to a compact summary card, and any
 * other status goes to a coloured surface that hosts the call's section content. The class only
 * holds the shared state objects (busy key, finishing, confirm, cancelling, messages, fares,
 * reload counter) and passes those same objects down, so a write made in the section is seen by
 * every card built from them.
 */
package com.garreto.blood.ambulance

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/** Card for one ambulance call, for driver or patient. */
internal class AmbulanceCallsItem(
    private val names: Map<String, String>,
    private val driver: Boolean,
    private val invAmb: Boolean,
    private val cs: ColorScheme,
    private val busy: MutableState<String?>,
    private val finishing: MutableState<AmbDriverReq?>,
    private val confirmFinish: MutableState<AmbDriverReq?>,
    private val scope: CoroutineScope,
    private val onChanged: () -> Unit,
    private val errorMsg: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
    private val reload: MutableIntState,
    private val context: Context,
    private val cancelling: MutableState<AmbDriverReq?>,
    private val fares: MutableState<Map<String, String>>,
    private val callSeg: MutableState<String?>,
) {
    /**
     * Called for each call entry; the branch is chosen by comparing r.status with exact strings.
     */
    @Composable
    operator fun invoke(r: AmbDriverReq) {
        // A completed trip shows as a compact card (car name shown) instead of the live call surface.
        if (r.status == "done") {
            val carName = carNameOf(r, names)
            // Share is disabled while busy holds any key. Tapping it only sets finishing to this
            // call. A receipt is offered only when invAmb and r.canReceipt are both true, so
            // invAmb false hides it even if the call allows one.
            DoneTripCard(
                r = r, carName = carName, forPatient = !driver,
                canReceipt = invAmb && r.canReceipt,
                shareEnabled = busy.value == null,
                onShare = { finishing.value = r },
            )
            // Returning here stops the live surface below from also being drawn for a done trip.
            return
        }
        // Any status other than "done" or "open" counts as not open; for example, "arrived" gets
        // primaryContainer and passes true as the section's third argument.
        val open = r.status == "open"
        Surface(
            Modifier.fillMaxWidth(),
            RoundedCornerShape(16.dp),
            if (open) cs.tertiaryContainer else cs.primaryContainer,
        ) {
            // The section is built and invoked at once on every recomposition; its arguments are
            // positional, so this order must match its constructor.
            AmbulanceCallsSectionLambda(
                r, names, !open, cs, driver, invAmb, busy, finishing, confirmFinish,
                scope, onChanged, errorMsg, infoMsg, reload, context, cancelling, fares, callSeg,
            )()
        }
    }
}
