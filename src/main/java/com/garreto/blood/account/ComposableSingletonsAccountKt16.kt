/*
 * Supplies the text-only label of a delete-account button, as an English and Bengali pair passed
 * to tr.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

@Composable
private fun RowScope.DeleteAccountButtonPendingContent() {
    Text(tr("Delete account", "অ্যাকাউন্ট মুছুন"))
}
