/*
 * Renders the walk-in save button over the caller-owned holders, calling walkinSave with false as
 * its last argument; it is off while busy or while the name is blank, and its label follows busy.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.core.ui.TextButton

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun WalkinSaveButton(
    scope: CoroutineScope,
    onSave: suspend (String, String?, Boolean) -> Boolean,
    busy: MutableState<Boolean>,
    name: MutableState<String>,
    errorMsg: MutableState<String>,
    phone: MutableState<String>,
) {
    val disabled = busy.value || name.value.isBlank()
    // Keyed like the fee button: only a new scope or onSave rebuilds it.
    val save = remember(scope, onSave) {
        {
            walkinSave(scope, busy, errorMsg, onSave, name, phone, false)
            Unit
        }
    }
    TextButton(
        onClick = save,
        enabled = !disabled,
        modifier = Modifier.testTag("offline_walkin_save"),
    ) { WalkinSaveButtonLabel(busy) }
}
