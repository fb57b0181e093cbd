/*
 * Draws a Close text button whose tap calls BtGate.cancel, clearing both the shown step and the
 * pending action so that action never runs; like the other gate buttons, it is at least 48 dp
 * tall.
 */
package com.garreto.blood.shop.print

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.TextButton

internal class BtGateCloseButton(
    private val gate: BtGate,
) {
    @Composable
    operator fun invoke() {
        val onClose =
            remember {
                {
                    gate.cancel()
                }
            }
        TextButton(
            onClick = onClose,
            modifier = Modifier.heightIn(min = 48.dp),
        ) {
            Text("Close")
        }
    }
}
