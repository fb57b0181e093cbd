package com.garreto.blood.calls

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.TextButton

/** "Open system settings" button after the user blocks the call permission forever. */
internal class OpenSettingsButton(
    private val context: Context,
    private val denied: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton({
            // The notice is cleared before leaving for settings, so it does not reappear when the
            // user returns.
            denied.value = false
            CallPermissions.openAppSettings(context)
        }, content = { Text("Open settings") })
    }
}
