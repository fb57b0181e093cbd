/*
 * Adds one card per prescription to a lazy list, and tapping a card stores it in the open state.
 * With a detail pane host, the card whose id matches the open one gets a two dp primary-colored
 * border.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.DetailPaneHost

fun LazyListScope.MyPrescriptionsBody6ItemsDefault4(
    items: List<Rx>,
    host: DetailPaneHost?,
    openState: MutableState<Rx?>,
) {
    // Keys rows by id so they keep their state when the list changes order, and Compose throws if
    // two prescriptions share an id.
    items(items, key = { it.id }) { rx ->
        if (host == null) {
            RxListCard(rx, false, remember(rx) { { openState.value = rx } })
        } else {
            // Outline the card that is open in the detail pane
            val selected = openState.value?.id == rx.id
            Box(
                modifier = Modifier
                    .then(
                        if (selected) Modifier.border(
                            2.dp,
                            MaterialTheme.colorScheme.primary,
                            MaterialTheme.shapes.medium
                        ) else Modifier
                    ),
            ) {
                // Also keyed on host, so a new host gets a new click lambda.
                RxListCard(rx, false, remember(host, rx) { { openState.value = rx } })
            }
        }
    }
}
