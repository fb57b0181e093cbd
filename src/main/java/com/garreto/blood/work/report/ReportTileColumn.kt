/*
 * Draws a tile's text as a bold value in the title style above a smaller label in a muted color,
 * with both colors taken from the passed ColorScheme.
 */
package com.garreto.blood.work.report

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Value and label of a report tile; bad values are shown in the error color. */
@Composable
internal fun ReportTileColumn(t: ReportTile, cs: ColorScheme) {
    Column(Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
        // Only the value switches to the error color when t.bad is set; a tag "sales" gives the
        // test id "tile_sales_value".
        Text(
            t.value,
            Modifier.testTag("tile_" + t.tag + "_value"),
            color = if (t.bad) cs.error else cs.onSurface,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge,
        )
        // The label has no test tag and keeps onSurfaceVariant whether or not the tile is bad.
        Text(
            t.label,
            color = cs.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
