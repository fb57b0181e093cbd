/*
 * Shows the delete-account label from the consent text, falling back to a translated default when
 * that label is blank.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.account.HealthConsent.Status
import com.garreto.blood.core.tr

@Composable
internal fun RowScope.DeleteAccountLabelText(st: Status) {
    Text(st.text.deleteAccountLabel.ifBlank { tr("Delete account", "অ্যাকাউন্ট মুছুন") })
}
