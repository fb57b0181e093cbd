/*
 * Puts the English and Bengali "Go to home" label, via tr, into a row-scoped slot.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

@Composable private fun RowScope.dialogBackButton() {
    Text(tr("Go to home", "হোমে যান"))
}
