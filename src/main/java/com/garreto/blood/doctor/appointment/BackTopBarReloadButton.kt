/*
 * A top bar button that asks for a reload by incrementing a shared counter; whatever observes the
 * counter does the reloading.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

@Composable
internal fun RowScope.BackTopBarReloadButton(
    reload: MutableIntState
) {
    // Each tap makes a new value (for example 3 becomes 4), so repeated taps still count as
    // changes.
    IconButton(
        onClick = {
            reload.intValue = reload.intValue + 1
        }
    ) {
        Icon(Icons.Default.Refresh, contentDescription = null)
    }
}
