/*
 * Shows a Cancel button that only sets the caller's confirmReport flag to false, without sending
 * any report.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.ui.TextButton
import androidx.compose.material3.Text
import com.garreto.blood.core.tr

@Composable
internal fun DismissReportButton(confirmReport: MutableState<Boolean>) {
    val onClick: () -> Unit = remember {
        {
            confirmReport.value = false
        }
    }
    TextButton(onClick = onClick) { Text(tr("Cancel", "বাতিল")) }
}
