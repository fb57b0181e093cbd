/*
 * A Cancel text button whose click sets the shared confirming flag to false, closing whatever the
 * caller shows while that flag is true.
 */
package com.garreto.blood.rx

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun LabReportCancelButton(confirming: MutableState<Boolean>) {
    val update: () -> Unit = remember { { confirming.value = false } }
    TextButton(
        onClick = update,
        content = {
            androidx.compose.material3.Text("Cancel")
        },
    )
}
