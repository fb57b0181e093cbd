/*
 * Renders the current-location row of the area sheet, selected when nearMe is true; clicking it
 * turns near-me on and then dismisses.
 */
package com.garreto.blood.listings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garreto.blood.R
import com.garreto.blood.core.tr

internal class LocationNearMeItem(
    private val nearMe: Boolean,
    private val onNearMe: (Boolean) -> Unit,
    private val onDismiss: () -> Unit
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val icon = R.drawable.ic_location_on
        val title = tr("My current location", "আমার বর্তমান লোকেশন")
        val subtitle = tr("Nearest first", "কাছেরগুলো আগে")
        val selected = nearMe
        // Keyed only on the two callbacks, since nearMe is not read inside the click lambda.
        val onClick = remember(onNearMe, onDismiss) { { selectNearMe(onNearMe, onDismiss) } }
        AreaRow(icon, title, subtitle, selected, onClick)
    }

    companion object {
        fun selectNearMe(onNearMe: (Boolean) -> Unit, onDismiss: () -> Unit) {
            // onNearMe(true) runs before onDismiss; this function is also called from
            // FilterBarExternalSyntheticLambda6 with classId 1.
            onNearMe(true)
            onDismiss()
        }
    }
}
