/*
 * Draws one selectable set entry as a leading icon followed by two text lines. The caller supplies
 * selected, the colour scheme, the kind and the set, and the row only reflects them. Neither click
 * handling nor selection state lives here, so the caller must recompose with a new selected value
 * to change the icon and tint.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon

/** One set's row: a check icon when selected (a person outline otherwise), then the set's name and sub line. */
class StaffFormRow(
    private val selected: Boolean,
    private val scheme: ColorScheme,
    private val kind: String,
    private val set: StaffSet,
) {

    @Composable
    fun StaffFormRow() {
        // The vertical padding of 10dp and the centred alignment keep the 20dp icon level with the
        // two-line text block.
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Selection changes both the drawable and the tint (primary when selected,
            // onSurfaceVariant otherwise), so the state shows through shape as well as colour.
            AppIcon(
                if (selected) R.drawable.ic_check_circle else R.drawable.ic_person_outline,
                null,
                modifier = Modifier.size(20.dp),
                tint = if (selected) scheme.primary else scheme.onSurfaceVariant,
            )
            // weight(1f) lets the text take all the width left after the icon, and the 10dp start
            // padding separates it from the icon.
            Column(modifier = Modifier.weight(1f).padding(start = 10.dp)) {
                // Both lines are looked up by kind together with set.key, so the same key can give
                // different words under different kinds.
                Text(StaffWords.setName(kind, set.key), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                Text(StaffWords.setSub(kind, set.key), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
