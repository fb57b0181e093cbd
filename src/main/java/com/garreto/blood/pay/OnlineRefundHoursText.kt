/*
 * Shows a refund hour count as the same short label that the advance row's chips use.
 */
package com.garreto.blood.pay

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

internal class OnlineRefundHoursText(private val hours: Int) {
    @Composable
    operator fun invoke() = Text(tr("$hours h before", num(hours) + " ঘণ্টা আগে"))
}
