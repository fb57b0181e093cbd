package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent

import kotlinx.coroutines.CoroutineScope

@Composable
private fun TripOverSection(
    scope: CoroutineScope,
    id: String,
    closingTrip: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    reqState: MutableState<AmbReq?>,
    reload: MutableIntState
) {
    Column(
        modifier = Modifier
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            tr(
                "Is the trip over? The driver has not closed it.",
                "ট্রিপ কি শেষ? চালক এখনো বন্ধ করেননি।"
            ),
            style = MaterialTheme.typography.bodyMedium
        )
        // Disabled while closingTrip is true, so repeated taps cannot close the trip twice;
        // ButtonContent shows loading from the same flag.
        Button(
            enabled = !closingTrip.value,
            onClick = remember(scope, id) {
                {
                    closeTrip(scope, closingTrip, errorMsg, id, reqState, reload)
                }
            },
            modifier = Modifier.testTag("amb_trip_over")
        ) {
            ButtonContent(
                busy = closingTrip.value,
                label = tr("The trip is over", "ট্রিপ শেষ হয়ে গেছে"),
                icon = R.drawable.ic_check_circle
            )
        }
    }
}
