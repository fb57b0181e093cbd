/*
 * Shows one camp through CampDetail and ties its two callbacks to state the caller owns.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Composable
private fun ColumnScope.CampsPane(
    c: Camp,
    editing: MutableState<Camp?>,
    bump: MutableIntState
) {
    // The first lambda stores this camp in editing. The second adds one to bump.
    CampDetail(c, {
        editing.value = c
    }, { bump.intValue++ })
}
