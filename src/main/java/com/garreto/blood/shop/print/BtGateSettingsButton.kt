package com.garreto.blood.shop.print

import android.content.Context
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.calls.CallPermissions
import com.garreto.blood.core.ui.Button

/**
 * Sends the user to this app's system settings, where a denied permission can be granted.
 */
internal class BtGateSettingsButton(
    private val context: Context,
    private val gate: BtGate,
) {
    @Composable
    operator fun invoke() {
        val onSettings =
            remember(context) {
                {
                    // The gate is cancelled first, so it is already closed even if opening
                    // settings throws or the user never returns.
                    gate.cancel()
                    CallPermissions.openAppSettings(context)
                }
            }
        Button(
            onClick = onSettings,
            modifier = Modifier.heightIn(min = 48.dp).testTag("bt_settings"),
        ) {
            Text("Open settings")
        }
    }
}
