/*
 * Draws the single-camp screen from state holders that the caller passes in. A removed camp takes
 * precedence, then a load error with no camp, then the loaded camp with its status text and an
 * optional report button. The composable only writes to the state: retry increments bump, card
 * edits replace camp, and report sets reporting to true.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.PaddingValues
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.TextButton

/** Body of the single-camp screen: the camp card, its status text and,
 *  for someone else's camp, a report button. */
@Composable
internal fun CampScreen3(
    p: PaddingValues,
    camp: MutableState<Camp?>,
    gone: MutableState<Boolean>,
    err: MutableState<String?>,
    bump: MutableIntState,
    info: MutableState<String>,
    reporting: MutableState<Boolean>
) {
    Column(
        Modifier.fillMaxSize().padding(p).verticalScroll(rememberScrollState()).padding(16.dp)
            .testTag("camp_screen"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // This takes precedence, so a removed camp shows only this text even if camp or err still
        // hold values.
        if (gone.value) {
            Text(CampText.gone(), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
        } else if (camp.value == null && err.value != null) {
            // Retry does nothing but increment bump.
            LoadFailedRow(err.value!!, remember { { bump.intValue++ } })
        } else camp.value?.let { c ->
            CampCard(c, null, onChanged = remember(camp) { { nc: Camp -> camp.value = nc } })
            // Status text sits right under the card it belongs to.
            InfoText(info.value)
            // Reporting is offered only for another user's camp, and never to guests.
            if (!ownCamp(c) && !LoginGate.isGuest())
                TextButton(
                    onClick = remember { { reporting.value = true } },
                    modifier = Modifier.heightIn(min = 48.dp).testTag("camp_report")
                ) { Text(CampText.report()) }
        }
    }
}
