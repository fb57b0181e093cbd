/*
 * Composes the owner PIN dialog's text content: a PIN field whose edits write code and clear err,
 * then one status line. The field's done action is an OwnerPinSubmitAction with classId 0, which
 * reaches submitOwnerPin through submitFromPinField with the same states the confirm button uses.
 */
package com.garreto.blood.shop.counter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.security.SecureWindow
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.work.testTagsAsIds
import kotlinx.coroutines.CoroutineScope

/** Text content of the owner PIN dialog: the PIN field and either the wait notice or the last error. */
@Composable
internal fun OwnerPinDialogBody(
    wait: Long,
    scope: CoroutineScope,
    lock: StaffLock,
    code: MutableState<String>,
    err: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    SecureWindow()
    Column(
        modifier = Modifier.testTagsAsIds().testTag("owner_pin_dialog"),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        PinField(
            code.value,
            { value: String ->
                code.value = value
                // Clearing err on every edit hides a stale failure as soon as the PIN changes.
                err.value = null
            },
            StaffText.yourPin(),
            Modifier.testTag("owner_pin_field"),
            wait == 0L,
            true,
            onDone = remember(wait, scope, lock) {
                // Recreated only when wait, scope or lock change; the states are held by reference
                // and read at submit time.
                OwnerPinSubmitAction(wait, scope, busy, code, err, lock, 0)
            }
        )
        // A positive wait outranks any error: wait 30 shows the wait notice even when err holds a
        // message.
        if (wait > 0L) {
            ErrorText(StaffText.waitPin(wait))
        } else {
            ErrorText(err.value)
        }
    }
}

internal fun submitFromPinField(
    wait: Long,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    code: MutableState<String>,
    err: MutableState<String?>,
    lock: StaffLock
) {
    submitOwnerPin(wait, scope, busy, code, err, lock)
}
