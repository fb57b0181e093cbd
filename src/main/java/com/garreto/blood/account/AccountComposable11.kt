/*
 * Builds the row content of a delete-account button: an 18 dp delete icon, then the localized
 * "Delete account" text with 8 dp of start padding.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon

@Composable private fun RowScope.deleteBtnContent() {
    AppIcon(R.drawable.ic_delete, null, modifier = Modifier.size(18.dp))
    Text(tr("Delete account", "অ্যাকাউন্ট মুছুন"), modifier = Modifier.padding(start = 8.dp))
}
