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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent

import kotlinx.coroutines.CoroutineScope

@Composable
private fun LookOtherSection(
    request: AmbReq,
    scope: CoroutineScope,
    id: String,
    lookingOther: MutableState<Boolean>,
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
        // Falls back to a generic label when there is no ambulance or it has no name.
        val driverName = request.ambulance?.name ?: tr("The driver", "চালক")
        Text(
            tr("$driverName has not reported anything yet", "$driverName এখনো কিছু জানাননি"),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onTertiaryContainer
        )
        Text(
            tr(
                "Call them, or look for another ambulance with one tap.",
                "ফোন করে দেখুন, অথবা এক চাপে অন্য গাড়ি খুঁজুন।"
            ),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onTertiaryContainer
        )
        // Disabled while lookingOther is true, so repeat taps cannot start a second search; the
        // spinner reads the same flag.
        Button(
            enabled = !lookingOther.value,
            onClick = remember(scope, id) {
                {
                    lookOther(scope, lookingOther, errorMsg, id, reqState, reload)
                }
            },
            modifier = Modifier.testTag("amb_look_other")
        ) {
            ButtonContent(
                busy = lookingOther.value,
                label = tr("Look for another ambulance", "অন্য গাড়ি খুঁজুন"),
                icon = R.drawable.ic_refresh
            )
        }
    }
}
