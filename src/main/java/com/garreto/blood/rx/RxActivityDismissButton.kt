/*
 * Renders the dismiss action of the take-back dialog. It only clears the pending order held in
 * labBack and makes no network call.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import androidx.compose.ui.res.stringResource

// Closes the take-back dialog without withdrawing the order.
@Composable
internal fun RxActivityDismissButton(
    busy: MutableState<Boolean>,
    labBack: MutableState<LabOrder?>,
) {
    // Disabled while busy is true, so the order cannot be cleared while a withdraw request is
    // still running.
    TextButton(
        onClick = { labBack.value = null },
        enabled = !busy.value,
        modifier = Modifier.heightIn(min = 48.dp),
    ) { Text(stringResource(R.string.dismiss)) }
}
