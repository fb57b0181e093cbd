/*
 * Draws the Cancel text button of the OFF dialog; a tap calls BtGate.cancel, which sets step to
 * null so the dialog closes and drops the pending action so it never runs.
 */
package com.garreto.blood.shop.print

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.TextButton

internal class BtGateCancelButton(
    private val gate: BtGate,
) {
    @Composable
    operator fun invoke() {
        val onCancel =
            remember {
                {
                    gate.cancel()
                }
            }
        TextButton(
            onClick = onCancel,
            modifier = Modifier.heightIn(min = 48.dp),
        ) {
            Text("Cancel")
        }
    }
}
