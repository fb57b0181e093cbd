package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.core.ui.TextButton

import kotlinx.coroutines.CoroutineScope

/**
 * The "Add to queue" [TextButton] of the walk-in dialog: enabled when not busy, the
 * trimmed name has at least two characters and a chamber key is set. Clicking runs
 * [WalkinAddSaveAction] on [scope]; [WalkinAddButtonLabel] shows the busy state.
 */
internal class WalkinAddSaveButton(
    private val scope: CoroutineScope,
    private val onSave: suspend (key: String, name: String, phone: String) -> Unit,
    private val busy: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val key: MutableState<String>,
    private val errorMsg: MutableState<String?>,
    private val phone: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // Trim first: "  A " counts as 1 character and stays disabled, "Al" enables. Busy blocks a
        // second save while one runs.
        val enabled = !busy.value && name.value.trim().length >= 2 && key.value.isNotBlank()
        val modifier = Modifier.testTag("walkin_save")
        // Rebuilt only for a new scope or onSave; the states need no key since their values are
        // read at click time.
        val action = remember(scope, onSave) { WalkinAddSaveAction(scope, busy, errorMsg, onSave, key, name, phone) }
        TextButton(
            action,
            modifier = modifier,
            enabled = enabled,
        ) { WalkinAddButtonLabel(busy).apply { run { invoke() } } }
    }
}
