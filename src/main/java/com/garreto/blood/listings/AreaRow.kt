package com.garreto.blood.listings

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.doctor.Areas

/** One row of the area sheet: icon, label, an optional second line, and a check when selected. */
@Composable
fun AreaRow(icon: Int, label: String, sub: String?, selected: Boolean, onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(icon, null, Modifier.size(20.dp), if (selected) scheme.primary else scheme.onSurfaceVariant)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                label, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                color = if (selected) scheme.primary else scheme.onSurface,
            )
            if (!sub.isNullOrBlank()) Text(sub, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
        }
        if (selected) AppIcon(R.drawable.ic_check_circle, tr("Selected", "বাছাই করা"), Modifier.size(19.dp), scheme.primary)
    }
}

/** A small bold heading between groups of area rows. */
@Composable
fun AreaHeader(text: String) = Text(
    text, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold,
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    modifier = Modifier.padding(start = 16.dp, top = 14.dp, bottom = 4.dp),
)

/**
 * A pick in the area sheet: the area goes to onChange (the union only when unions are shown),
 * near-me is switched off, a district pick is kept among the recent areas, and the sheet closes.
 */
internal fun areaSheetPick(
    context: Context,
    onNearMe: (Boolean) -> Unit,
    onChange: (String?, Int?, Int?) -> Unit,
    showUnion: Boolean,
    onDismiss: () -> Unit,
    d: String?,
    u: Int?,
    n: Int?,
) {
    val union = if (showUnion) n else null
    onChange(d, u, union)
    onNearMe(false)
    if (d != null) RecentAreas.add(context, Triple(d, u, union))
    onDismiss()
}

/** The area search field's setter; input is capped at 40 characters. */
internal fun setAreaSheetQuery(query: MutableState<String>, text: String) {
    query.value = text.take(40)
}

/** An area for a filter bar or a row: its most specific name first, or "All districts" with none. */
fun areaText(district: String?, upazilaId: Int?, unionId: Int? = null): String =
    if (district == null) tr("All districts", "সব জেলা") else Areas.label(district, upazilaId, unionId)
