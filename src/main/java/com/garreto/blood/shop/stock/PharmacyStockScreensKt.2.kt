package com.garreto.blood.shop.stock

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.TextButton

// Month/year entry field: tapping the surface opens MonthYearDialog, the side button clears the value.
@Composable
fun MonthYearField(
    value: String?,
    onChange: (String?) -> Unit,
    label: String,
    tag: String,
    modifier: Modifier = Modifier
) {
    val c = MaterialTheme.colorScheme
    // Held with remember only, so an open dialog is not restored after the state is recreated.
    val open = remember { mutableStateOf(false) }
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(4.dp),
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
    ) {
        // weight(1f) gives the tappable surface all the width the Clear button leaves free. The
        // test tag is on this surface, so tests tap the part that opens the dialog.
        Surface(
            onClick = { open.value = true },
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 56.dp)
                .testTag(tag),
            shape = RoundedCornerShape(8.dp),
            color = c.surface,
            border = BorderStroke(1.dp, c.outline)
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppIcon(R.drawable.ic_calendar_month, null, Modifier.size(20.dp), tint = c.onSurfaceVariant)
                Spacer(Modifier.width(10.dp))
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // One line with an ellipsis keeps a long label from making the field taller.
                    Text(
                        label,
                        style = MaterialTheme.typography.labelMedium,
                        color = c.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Null and blank values both show the placeholder, so ShopStock.expiryText is
                    // only called with non-blank text.
                    Text(
                        text = if (value.isNullOrBlank()) tr("Not set", "দেওয়া নেই") else ShopStock.expiryText(
                            value
                        ),
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }
        }
        // Clear is shown only when there is something to clear, and it reports null rather than an
        // empty string.
        if (!value.isNullOrBlank()) {
            TextButton(
                onClick = { onChange(null) },
                modifier = Modifier.heightIn(min = 48.dp)
            ) {
                Text(tr("Clear", "সাফ"), style = MaterialTheme.typography.labelMedium)
            }
        }
    }

    // The dialog sits outside the Row so it does not take layout space. Confirming passes the
    // picked value to onChange and then closes. Dismissing only closes, so the value stays
    // unchanged.
    if (open.value) {
        MonthYearDialog(
            value,
            { onChange(it); open.value = false },
            { open.value = false }
        )
    }
}
