/*
 * Draws a padded column with a title followed by one line per substitution, read from a shared
 * list state. Each line pairs the given item with the prescribed medicine's name, looked up by
 * index in the prescription. A line is tinted with the error color when its given item records a
 * difference.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Slice — the prescription detail substitution panel; a given medicine that differs
// is shown in the error color.
internal class RxDetailSubstitutions(
    private val doctorSubsDelegate: MutableState<List<RxSubstitution>>,
    private val rx: Rx,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                DispenseText.subsTitle(), style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            // Reading the state's value during composition makes the panel recompose when the list
            // is replaced; an empty list leaves only the title.
            for (s in doctorSubsDelegate.value) {
                // The index s.i points into rx.medicines; an out-of-range index yields null, so
                // the name becomes an empty string, e.g. i = 5 with three medicines.
                val line = DispenseText.givenLine(
                    s.given,
                    rx.medicines.getOrNull(s.i)?.name.orEmpty(),
                )
                // Any non-null differs value, whatever its content, selects the error color; null
                // falls back to onSurface.
                Text(
                    line,
                    color = if (s.given.differs != null) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
