/*
 * Draws the Turn on button of the OFF dialog, which asks the system to enable Bluetooth through
 * the launcher from rememberBtGate; that activity's result makes the gate call next. If the
 * request cannot be started, the gate is cancelled and the system Bluetooth settings screen is
 * opened instead. That screen is started outside the launcher, so no result comes back to the
 * gate.
 */
package com.garreto.blood.shop.print

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.Button
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal class BtGateTurnOnButton(
    private val enable: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val context: Context,
    private val gate: BtGate,
) {
    @Composable
    operator fun invoke() {
        val onTurnOn =
            remember(enable, context) {
                { enableBluetooth(enable, gate, context) }
            }
        Button(
            onClick = onTurnOn,
            modifier = Modifier.heightIn(min = 48.dp).testTag("bt_turn_on"),
        ) {
            Text("Turn on")
        }
    }

    private companion object {
        fun enableBluetooth(
            enable: ManagedActivityResultLauncher<Intent, ActivityResult>,
            gate: BtGate,
            context: Context,
        ) {
            // Failures other than real cancellation fall back to the system Bluetooth settings.
            val launched =
                try {
                    enable.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                    true
                } catch (e: Throwable) {
                    // Coroutine cancellation other than a timeout is rethrown; any other
                    // throwable, such as no activity being able to handle the request, counts as
                    // not launched.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    false
                }
            if (!launched) {
                gate.cancel()
                try {
                    // FLAG_ACTIVITY_NEW_TASK allows starting from a Context that may not be an
                    // Activity; a failure here is swallowed, leaving the gate already cancelled
                    // with no dialog.
                    context.startActivity(
                        Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    )
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                }
            }
        }
    }
}
