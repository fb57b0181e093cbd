/*
 * Builds one row of the package-type list as a Compose lambda for the caller to place, not as a
 * composable function itself: the name and a summary line are stacked on the left and a chevron
 * icon sits on the right.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon

// 套餐列表行的内容（Compose lambda）
internal fun PackageTypeRowContent(type: PkgType): @Composable () -> Unit = {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Weight 1f gives the text column all width the icon leaves, so the chevron stays at the
        // row's end.
        Column(Modifier.weight(1f)) {
            Text(
                type.name,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            // The summary line combines the session count, the price formatted by PkgLogic.money
            // and the valid days.
            Text(
                PkgText.typeLine(type.sessions, PkgLogic.money(type.price), type.validDays),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        AppIcon(R.drawable.ic_chevron_right, null, Modifier.size(20.dp), MaterialTheme.colorScheme.primary)
    }
}
