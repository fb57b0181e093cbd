/*
 * Renders the overcharge dialog's "Notify patient" button, which launches overchargeDialogSend in
 * the caller's scope and shows a busy state while it runs.
 */
package com.garreto.blood.invoice

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun OverchargeDialogButton(
    scope: CoroutineScope,
    inv: Invoice,
    p: Double?,
    onSent: () -> Unit,
    bad: Boolean,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    note: MutableState<String>,
    paid: MutableState<String>,
) {
    // Enabled only when no send is in progress, bad is false, and paid or note has non-blank text;
    // for example, a blank paid with note "x" enables it.
    TextButton(
        onClick = { scope.launch { overchargeDialogSend(inv, busy, errorMsg, p, note, onSent) } },
        enabled = !busy.value && !bad && (!paid.value.isBlank() || !note.value.isBlank()),
    ) { ButtonContent(busy.value, tr("Notify patient", "রোগীকে জানান")) }
}
