/*
 * Renders one row of the destination list: the label of the pair at the given index, clickable
 * across the full width, followed by a divider. A click runs a DestPickerPickAction built from the
 * row's Dest and the shared open, listOpen, hospMode and hospText states.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.unit.dp

class DestPickerItemsDefault4(private val items: List<Pair<String, Dest?>>, private val onChange: (Dest?) -> Unit, private val open: MutableState<Boolean>, private val listOpen: MutableState<Boolean>, private val hospMode: MutableState<Boolean>, private val hospText: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val (lab, d) = items[index]
        // A row whose Dest is null or of kind "pick" is shown SemiBold, and ordinary destinations
        // use Normal weight. The handler is remembered on d and onChange only.
        Text(text = lab, modifier = Modifier.fillMaxWidth().clickable(onClick = remember(d, onChange) { DestPickerPickAction(d, onChange, open, listOpen, hospMode, hospText) }).padding(vertical = 12.dp), fontWeight = if (d != null && d.kind != "pick") FontWeight.Normal else FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
        HorizontalDivider()
    }
}
