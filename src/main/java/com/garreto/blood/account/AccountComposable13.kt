/*
 * Puts a "Go to home" label into a row-scoped slot, using the same tr pair as dialogBackButton.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

@Composable private fun RowScope.deleteBackGoToHome() {
    Text(tr("Go to home", "হোমে যান"))
}
