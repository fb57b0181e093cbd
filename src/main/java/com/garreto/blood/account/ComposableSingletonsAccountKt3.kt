/*
 * Provides the text-only label of a button that withdraws health-data consent, passed to tr in
 * English and Bengali.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

@Composable
private fun RowScope.WithdrawConsentButtonPendingContent() {
    Text(tr("Withdraw health-data consent", "স্বাস্থ্য তথ্যের সম্মতি তুলে নিন"))
}
