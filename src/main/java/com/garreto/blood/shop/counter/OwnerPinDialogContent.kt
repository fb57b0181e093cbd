package com.garreto.blood.shop.counter

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.TextButton

// Dismiss action of the owner PIN dialog; it stays disabled while a check is running.
@Composable
internal fun OwnerPinDialogContent(
    lock: StaffLock,
    busyDelegate: MutableState<Boolean>,
) {
    // Reading busyDelegate.value here subscribes this button to it, so it re-enables as soon as
    // the check clears the flag.
    TextButton(
        onClick = { lock.cancelAsk() },
        enabled = !busyDelegate.value,
        content = { Text(StaffText.cancel()) },
    )
}
