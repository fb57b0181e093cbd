/*
 * Supplies the top bar's add icon button, whose tap sets the shared claiming flag to true.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon

@Composable
fun RowScope.MyPrescriptionsBody4(
    claiming: MutableState<Boolean>,
) {
    // The click lambda is remembered without keys, so it keeps one identity and holds the first
    // claiming state it received.
    IconButton(onClick = remember { { claiming.value = true } }) {
        AppIcon(R.drawable.ic_add, tr("Add a prescription by code", "কোড দিয়ে প্রেসক্রিপশন যোগ করুন"))
    }
}
