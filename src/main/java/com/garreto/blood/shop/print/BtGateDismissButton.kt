/*
 * Draws the Dismiss text button of the DENIED dialog; a tap calls BtGate.cancel, which sets step
 * to null so no dialog shows and drops the pending action so it is never invoked.
 */
package com.garreto.blood.shop.print

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.TextButton

internal class BtGateDismissButton(
    private val gate: BtGate,
) {
    @Composable
    operator fun invoke() {
        val onDismiss =
            remember {
                {
                    gate.cancel()
                }
            }
        TextButton(
            onClick = onDismiss,
            modifier = Modifier.heightIn(min = 48.dp),
        ) {
            Text("Dismiss")
        }
    }
}
