/*
 * Renders weight entries as rows inside a column, each showing the day, the weight and a delete
 * button. The button does not delete anything itself: it clears any earlier delete error and
 * records the row's entry in asking, which the caller can watch to confirm and run the deletion.
 */
package com.garreto.blood.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R

@Composable
internal fun ColumnScope.WeightRowsContent(
    shown: List<Weight>,
    delErr: MutableState<String?>,
    asking: MutableState<Weight?>,
) {
    // Dividers are drawn only between rows, so n entries give n−1 dividers, and an empty list
    // draws nothing.
    shown.forEachIndexed { i, w ->
        if (i > 0) HorizontalDivider(thickness = 1.dp, color = MaterialTheme.colorScheme.surfaceVariant)
        // heightIn sets only a minimum, so rows may grow taller with larger text.
        Row(Modifier.fillMaxWidth().heightIn(min = 52.dp).testTag("weight_row"),
            verticalAlignment = Alignment.CenterVertically)
        {
            // The date takes the remaining width through weight(1f), which pushes the weight value
            // and the button to the end of the row.
            Text(text = WeightDates.dayMonth(w.day), style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
            Text(text = WeightText.kg(w.kg), style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(end = 4.dp))
            IconButton(onClick = {
                delErr.value = null
                asking.value = w
            }, modifier = Modifier.size(48.dp).testTag("weight_delete")) {
                Icon(
                    imageVector = Icons.Default.Delete,
                    contentDescription = stringResource(R.string.delete),
                    tint = MaterialTheme.colorScheme.error,
                )
            }
        }
    }
}
