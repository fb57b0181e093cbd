/*
 * Confirm button of the camp cancel dialog. A click sets busy and launches campDetailCancel in the
 * given scope, and that function clears busy once the request ends.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun CampDetailCancelButton(
    busy: MutableState<Boolean>,
    scope: CoroutineScope,
    camp: Camp,
    asking: MutableState<Boolean>,
    onChanged: () -> Unit,
    err: MutableState<String?>,
) {
    TextButton(
        onClick = {
            if (!busy.value) {
                // Set before launching, so the guard and the disabled state hold while the request
                // runs.
                busy.value = true
                scope.launch { campDetailCancel(camp, onChanged, asking, err, busy) }
            }
        },
        enabled = !busy.value,
        modifier = Modifier.heightIn(min = 48.dp).testTag("camp_cancel_go"),
        content = { Text("Отменить") },
    )
}
