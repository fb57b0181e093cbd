package com.garreto.blood.pay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.OutlinedButton

// Column with the recent payment-method changes, a hint and the freeze button.
internal class PayChangesBoxContent (
    private val recent: List<PayMethodChange>,
    private val cs: ColorScheme,
    private val asking: MutableState<Boolean>
) {

    /**
     * Only sets asking to true. Nothing is frozen in this method.
     */
    private fun askFreeze(asking: MutableState<Boolean>) {
        asking.value = true
    }

    @Composable
    operator fun invoke() {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // With an empty list neither the header nor any rows are drawn, but the hint and the
            // freeze button still are.
            if (!recent.isEmpty()) {
                Text(tr("Recent changes", "সাম্প্রতিক বদল"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                // One Text per change, in list order.
                for (change in recent) {
                    Text(PayBiz.changeText(change), style = MaterialTheme.typography.bodySmall)
                }
            }
            // tr chooses between the English and Bengali strings.
            val freezeHint =
                tr("Didn't make a change? Freeze the numbers at once.", "কোনো বদল আপনি করেননি? সাথে সাথে নম্বর আটকে দিন।")
            Text(freezeHint, color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            // The lambda built on first composition stays for the life of this slot and keeps the
            // asking state captured at that time.
            val onFreeze = remember { { askFreeze(asking) } }
            // Tests find the freeze button by the "pay_freeze" tag.
            OutlinedButton(onFreeze, Modifier.fillMaxWidth(1.0f).testTag("pay_freeze"), content = { FreezeLabelContent(cs)(this) })
        }
    }
}
