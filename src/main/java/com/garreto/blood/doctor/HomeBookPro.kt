/*
 * Draws one fee entry whose text the caller owns: value and onValueChange pass straight to
 * HomeMoneyInput, so the row keeps no state itself.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One fee line: label filling the left, a fixed-width money input on the right, divider beneath. */
@Composable
private fun DoneFeeRow(label: String, value: String, onValueChange: (String) -> Unit, hint: String) {
    // The 60dp minimum keeps rows even, but a wrapping label can still make one taller.
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 60.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight gives the label all width left after the fixed 120dp input, so long labels wrap
        // instead of squeezing the input.
        Text(label, Modifier.weight(1f), fontSize = 15.sp)
        HomeMoneyInput(value, onValueChange, label, Modifier.width(120.dp), hint = hint)
    }
    // Emitted after the Row rather than inside it, so it sits beneath only when the caller stacks
    // children vertically.
    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
}
