/*
 * Provides the confirming label of a withdraw-consent dialog, as an English and Bengali pair
 * passed to tr.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

@Composable
private fun RowScope.WithdrawConsentDialogConfirmContent() {
    Text(tr("Yes, withdraw", "হ্যাঁ, তুলে নিন"))
}
