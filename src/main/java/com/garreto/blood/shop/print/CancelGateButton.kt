/*
 * A small composable wrapper around a BtGate: invoking it draws a cancel button at least 48 dp
 * tall that calls the gate's cancel.
 */
package com.garreto.blood.shop.print

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button

/** Button that cancels the Bluetooth gate. */
private class CancelGateButton(
    gate: BtGate,
) {
    val gate: BtGate

    @Composable
    operator fun invoke() {
        Button(onClick = { gate.cancel() }, modifier = Modifier.heightIn(min = 48.dp)) {
            Text(tr("Cancel", "বাদ দিন"))
        }
    }

    init {
        this.gate = gate
    }
}
