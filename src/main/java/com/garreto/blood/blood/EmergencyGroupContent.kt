/*
 * Renders one emergency blood group as a centered column, with the group name in bold above a
 * localized status line. The status reads "Enough" when the group is full; otherwise it shows
 * coming over needed, so 2 coming of 5 needed gives "2/5 coming". The group is fixed at
 * construction, and Content must be called from composable code.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/** A blood-group line with the "X/Y coming" needed-vs-arriving progress. */
internal class EmergencyGroupContent(private val group: EmergencyGroup) {
    @Composable
    fun Content() {
        Column(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = group.group,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall,
            )
            // A full group hides its counts entirely, even when coming is below need.
            val coming = if (group.full) {
                tr("Enough", "যথেষ্ট")
            } else {
                // The Bengali text passes both counts through num, while the English one
                // interpolates them directly.
                tr("${group.coming}/${group.need} coming", "${num(group.coming)}/${num(group.need)} আসছেন")
            }
            Text(text = coming, style = MaterialTheme.typography.labelSmall)
        }
    }
}
