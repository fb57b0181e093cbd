/*
 * Adds a single Report entry to a dropdown menu, with a flag icon and localised text.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.R
import com.garreto.blood.core.tr

@Composable
internal fun ColumnScope.DirectoryMenuContent(
    onReport: () -> Unit,
    menu: MutableState<Boolean>
) {
    // The shared menu state is set to false before onReport runs, so the menu closes on every
    // click.
    DropdownMenuItem({ Text(tr("Report", "রিপোর্ট")) }, { menu.value = false; onReport() }, leadingIcon = { AppIcon(R.drawable.ic_flag, tr("Report", "রিপোর্ট")) })
}
