package com.garreto.blood.lab

import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.rx.LabOrder

// One card per lab order.
internal class LabCardContent(
    private val cs: androidx.compose.material3.ColorScheme,
    private val onChanged: () -> Unit,
    private val team: MutableState<List<StaffMember>?>,
    private val teamErr: MutableState<String?>,
    private val teamTry: MutableIntState,
    private val busyId: MutableState<String?>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val confirming: MutableState<LabOrder?>,
    private val errorMsg: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
    private val entering: MutableState<LabOrder?>,
    private val releasing: MutableState<LabOrder?>,
    private val releaseCancelled: MutableState<Set<String>>,
    private val viewing: MutableState<LabOrder?>,
    private val invLab: kotlin.Boolean,
    private val billingId: MutableState<String?>,
    private val declining: MutableState<LabOrder?>,
    private val cancelling: MutableState<LabOrder?>,
    private val withdrawing: MutableState<LabOrder?>,
    private val billing: MutableState<LabOrder?>
) {

/**
 * Derives the home-visit and open flags once per card. The body gets the same shared state objects
 * as every other card.
 */
@Composable
internal operator fun invoke(o: LabOrder) {
    // A home visit was asked for and not declined.
    val home = o.home
    // A declined visit is treated like no visit. A null home gives false.
    val homeAsk = home != null && home.status != "declined"
    // Only "sent" and "received" count as open. Any other status, such as "held", "reported" or
    // "cancelled", counts as closed.
    val open = o.status in setOf("sent", "received")
    // The tag lets UI tests find each card.
    Card(Modifier.testTag("lab_card"),
        colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow)) {
        // These MutableState holders are shared across all cards, so a change made from one card
        // is seen by the rest.
        LabCardBody(
            o = o, cs = cs, home = home, open = open,
            onChanged = onChanged, homeAsk = homeAsk, team = team, teamErr = teamErr,
            teamTry = teamTry, busyId = busyId, scope = scope,
            confirming = confirming, errorMsg = errorMsg, infoMsg = infoMsg,
            entering = entering, releasing = releasing,
            releaseCancelled = releaseCancelled, viewing = viewing, invLab = invLab,
            billingId = billingId, declining = declining, cancelling = cancelling,
            withdrawing = withdrawing, billing = billing)
    }
}
}
