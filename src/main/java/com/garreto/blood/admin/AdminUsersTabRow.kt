/*
 * Draws one summary row for a user from an AdminUserBrief: a placeholder avatar, then the name
 * above a line of contact details, then a trailing chevron.
 */
package com.garreto.blood.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.CardAvatar
import com.garreto.blood.work.phoneText

@Composable
internal fun ColumnScope.AdminUsersTabRow(brief: AdminUserBrief) {
    Row(modifier = Modifier.fillMaxWidth(1.0f).padding(16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {

        // No image is given, so the avatar shows the person outline drawable at 40 dp.
        CardAvatar(null, R.drawable.ic_person_outline, size = 40.dp)
        Spacer(modifier = Modifier.width(12.dp))
        // Weight 1 gives this column all the width that is left, which keeps the chevron at the
        // right edge.
        Column(modifier = Modifier.weight(1.0f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            val name = brief.name
            // A blank name such as "  " is shown as a dash, so the title line is never empty.
            val s = if (name.isBlank()) "-" else name
            Text(
                text = s,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            // Email and phone, leaving out blank ones
            val ss = listOf(brief.email, phoneText(brief.phone))
            // Blank entries are dropped so no stray separator appears. An empty email with phone
            // text "0123" gives just "0123", and if both are blank the line is empty.
            val list = ss.filter {
                !it.isBlank()
            }
            val s1 = list.joinToString(" \u00b7 ")
            Text(text = s1, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        AppIcon(R.drawable.ic_chevron_right, null, Modifier.size(20.dp), MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
