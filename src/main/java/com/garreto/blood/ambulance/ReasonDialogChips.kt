/*
 * Shows reason chips with an error line beneath them and writes the chosen key into picked. The
 * reasons are key/label pairs: ChipRows gets the keys and the current choice as a set of zero or
 * one key.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.settings.ChipRows

@Composable
fun ReasonDialogChips(
    reasons: List<Pair<String, String>>,
    picked: MutableState<String?>,
    errorMsg: MutableState<String?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        ChipRows(
            reasons.map { it.first }, picked.value?.let { setOf(it) } ?: emptySet(), label = { k -> reasons.first { it.first == k }.second },
            onToggle = { picked.value = it },
        )
        // Shows errorMsg's current value, which may be null.
        ErrorText(errorMsg.value)
    }
}
