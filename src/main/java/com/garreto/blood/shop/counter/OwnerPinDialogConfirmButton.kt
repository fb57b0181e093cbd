/*
 * Composes the owner PIN dialog's confirm button, whose click runs OwnerPinSubmitAction with
 * classId 1 and so reaches submitOwnerPin through submitFromConfirmButton.
 */
package com.garreto.blood.shop.counter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.work.testTagsAsIds
import kotlinx.coroutines.CoroutineScope

/** Confirm button of the owner PIN dialog; enabled only when idle, a PIN is entered and no wait is pending. */
@Composable
internal fun OwnerPinDialogConfirmButton(
    wait: Long,
    scope: CoroutineScope,
    lock: StaffLock,
    busy: MutableState<Boolean>,
    code: MutableState<String>,
    err: MutableState<String?>
) {
    // Example: idle, code "4821" and wait 0 enable the button; an empty code, a running submit or
    // wait 5 each disable it.
    val enabled = !busy.value && code.value.length > 0 && wait == 0L
    val modifier = Modifier.testTagsAsIds().testTag("owner_pin_ok")
    val onClick = remember(wait, scope, lock) {
        OwnerPinSubmitAction(wait, scope, busy, code, err, lock, 1)
    }
    // The label reads busy to show progress while a submit runs.
    TextButton(onClick, modifier, enabled) {
        OwnerPinConfirmLabel(busy)
    }
}

internal fun submitFromConfirmButton(
    wait: Long,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    code: MutableState<String>,
    err: MutableState<String?>,
    lock: StaffLock
) {
    submitOwnerPin(wait, scope, busy, code, err, lock)
}
