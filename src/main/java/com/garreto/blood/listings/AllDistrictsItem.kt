/*
 * Renders the all-districts row of the area sheet and, on click, calls areaSheetPick with its last
 * three arguments set to null.
 */
package com.garreto.blood.listings

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garreto.blood.R
import com.garreto.blood.core.tr

internal class AllDistrictsItem(
    private val district: String?,
    private val nearMe: Boolean?,
    private val context: Context,
    private val onNearMe: (Boolean) -> Unit,
    private val onChange: (String?, Int?, Int?) -> Unit,
    private val showUnion: Boolean,
    private val onDismiss: () -> Unit
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val icon = R.drawable.ic_map
        val title = tr("All districts", "সব জেলা")
        // A null nearMe counts as off: a null district with nearMe null or false selects the row,
        // while nearMe true or any non-null district leaves it unselected.
        val selected = district == null && nearMe != true
        val onClick = remember(context, onNearMe, onChange, showUnion, onDismiss) {
            { areaSheetPick(context, onNearMe, onChange, showUnion, onDismiss, null, null, null) }
        }
        AreaRow(icon, title, null, selected, onClick)
    }
}
