/*
 * Shows the serial number of one queue row as a single bold label, the row being fixed when the
 * label is constructed.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.num

/** The serial number of a queue row. */
class SerialLabel(private val row: QueueRow) {
    @Composable
    operator fun invoke() {
        // The shown text comes from num applied to the row's serial, not from a direct toString.
        Text(
            text = num(row.serial),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
