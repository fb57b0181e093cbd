/*
 * Renders a button labelled by StaffText.title() and tagged pin_reset_set. Its click clears the
 * lock's resetNotice flag and sets settingsOpen to true in the same handler.
 */
package com.garreto.blood.shop.counter

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.work.testTagsAsIds

@Composable
fun PinResetSetButton(lock: StaffLock, settingsOpen: MutableState<Boolean>) {
    TextButton({
        lock.resetNotice.value = false
        settingsOpen.value = true
    }, Modifier.testTagsAsIds().testTag("pin_reset_set")) { Text(StaffText.title()) }
}
