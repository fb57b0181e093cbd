/*
 * Shows the detail pane: an 8dp spacer always, then the selected order's card in a padded column
 * when one is selected.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.rx.LabOrder

@Composable
private fun SplitPanesContent(selected: LabOrder?, labCard: @Composable (LabOrder) -> (Unit)) {
    Spacer(Modifier.height(8.dp))
    selected ?: return
    Column(Modifier.padding(horizontal = 16.dp)) {
        // Keying on the id makes Compose drop the card's remembered state when another order is
        // selected.
        key(selected.id) {
            labCard(selected)
        }
    }
    
}
