/*
 * Draws the confirm button of the EXPLAIN dialog, whose tap either starts the Bluetooth permission
 * request or moves the BtGate on directly. The answer to the request comes back through the
 * launcher set up in rememberBtGate, which calls next or denied.
 */
package com.garreto.blood.shop.print

import android.Manifest
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.Button

internal class BtGateAllowButton(
    private val perm: ManagedActivityResultLauncher<String, Boolean>,
    private val gate: BtGate,
) {
    @Composable
    operator fun invoke() {
        val onAllow =
            remember(perm) {
                {
                    // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S) on, so
                    // older versions have nothing to ask for and next re-checks the state at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        perm.launch(Manifest.permission.BLUETOOTH_CONNECT)
                    } else {
                        gate.next()
                    }
                }
            }
        Button(
            onClick = onAllow,
            modifier = Modifier.heightIn(min = 48.dp).testTag("bt_allow"),
        ) {
            Text("Allow")
        }
    }
}
