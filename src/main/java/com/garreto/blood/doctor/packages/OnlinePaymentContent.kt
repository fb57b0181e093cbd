/*
 * Shows the pay-online option as one selectable row. Its title sits above a muted hint that
 * carries the package price, formatted by PkgLogic.money. Choosing the row sets the online state
 * it shares with DeskPaymentContent to true, which deselects the desk row.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.OnlinePaymentContent(online: MutableState<Boolean>, type: PkgType) {
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .selectable(
                selected = online.value,
                onClick = { online.value = true },
                role = Role.RadioButton,
            )
            .testTag("pkg_give_online"),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The onClick is null, so taps go through the row's selectable modifier. Top alignment
        // keeps the button beside the title when the hint wraps.
        RadioButton(selected = online.value, onClick = null)
        Column {
            Text(PkgText.online(), style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            Muted(PkgText.onlineHint(PkgLogic.money(type.price)))
        }
    }
}
