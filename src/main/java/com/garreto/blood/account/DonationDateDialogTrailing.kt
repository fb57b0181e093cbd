/*
 * Labels the date button with the chosen date formatted by Rules.formatDate, or with a
 * pick-the-date prompt while date holds null.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr

@Composable
internal fun RowScope.DonationDateButtonLabel(date: MutableState<Long?>) {
    Text(date.value?.let { Rules.formatDate(it) } ?: tr("Pick the date", "তারিখ বেছে নিন"))
}
