/*
 * Draws a wrapping row of single-select chips, one per entry in keys, with the chip equal to seg
 * drawn as selected. The selection itself belongs to the caller: a tap only reports its key
 * through onPick, and a chip looks selected only once the caller passes that key back as seg.
 * label turns each key into its display text, and tagPrefix plus the key gives each chip its test
 * tag. Only the chip whose key equals dotKey gets a small leading dot.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Single-select chip row: one chip per key, tapping a chip picks it. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun HomePageChips(
    keys: List<String>,
    seg: String,
    onPick: (String) -> Unit,
    tagPrefix: String,
    label: (String) -> String,
    dotKey: String,
) {
    // The colour scheme is read once and reused for every chip's fill, border, dot and text
    // colours.
    val cs = MaterialTheme.colorScheme
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keys are matched to seg by plain string equality. If seg matches none of them, no chip
        // is selected. Duplicate keys each get their own chip, are selected together and share one
        // test tag.
        keys.forEach { key ->
            val sel = key == seg
            // The 48dp minimum height keeps the touch target usable, and Role.Tab exposes the
            // selected state to accessibility. The tag is the key appended to the prefix, so
            // prefix "chip_" and key "a" give "chip_a".
            Surface(
                modifier = Modifier
                    .heightIn(min = 48.dp)
                    .selectable(selected = sel, enabled = true, role = Role.Tab, onClick = { onPick(key) })
                    .testTag(tagPrefix + key),
                shape = RoundedCornerShape(16.dp),
                color = if (sel) cs.primaryContainer else cs.surfaceContainerLowest,
                border = BorderStroke(1.dp, if (sel) cs.primary else cs.surfaceVariant),
            ) {
                Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // If dotKey matches no key, no chip shows a dot. The dot's colour follows the
                    // selection, primary when selected and outline otherwise.
                    if (key == dotKey) {
                        Box(modifier = Modifier.size(7.dp)
                            .background(if (sel) cs.primary else cs.outline, CircleShape))
                    }
                    // When selected, the text turns bold and uses onPrimaryContainer so it stays
                    // readable on the primaryContainer fill.
                    Text(label(key),
                        fontSize = 13.sp,
                        fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal,
                        color = if (sel) cs.onPrimaryContainer else cs.onSurface)
                }
            }
        }
    }
}
