/*
 * Renders one editable row for a chamber advance: a title with a switch and, while the switch is
 * on, a fee note, an amount field and refund-hour chips, then a Save action. Every edited value
 * lives in state holders owned by the caller, so this class only reads and writes them, and the
 * bad and overFee flags arrive already computed. Save builds a copy of advance from the current
 * state and passes it to onSave.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.invoice.MoneyField

/** Hours before the visit until which a cancelled advance is refunded, one chip each. */
internal val ADVANCE_HOURS = listOf(0, 12, 24)

/**
 * Holds no state of its own; amount, on and hours are the caller's holders, written here and read
 * back on the next composition.
 */
internal class ChamberAdvanceRowContent(
    private val advance: ChamberAdvance,
    private val amount: MutableState<String>,
    private val bad: Boolean,
    private val overFee: Boolean,
    private val onSave: (ChamberAdvance) -> Unit,
    private val on: MutableState<Boolean>,
    private val v: Double?,
    private val hours: MutableIntState,
    private val busy: Boolean,
) {
    @Composable
    operator fun invoke() {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    advance.label,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                Switch(
                    checked = on.value,
                    onCheckedChange = { on.value = it },
                )
            }
            // Switching off only hides these controls, so the typed amount and chosen hours remain
            // in their holders.
            if (on.value) {
                // No note is shown when the advance has no fee.
                advance.fee?.let { fee ->
                    SmallNote(tr("Visit fee ", "ভিজিট ফি ") + PayText.money(fee.toDouble()) + tr(" — the advance can be up to this", " — অগ্রিম এর বেশি নয়"))
                }
                MoneyField(
                    amount.value,
                    { amount.value = it },
                    tr("Advance (৳)", "অগ্রিম (৳)"),
                    helper = when {
                        // The over-fee message takes precedence over the range message when both
                        // apply.
                        overFee -> PayText.ADVANCE_OVER_FEE
                        // A blank amount never shows this message or the error state, even when
                        // bad is set.
                        amount.value.isNotBlank() && bad -> tr("Between ৳1 and ৳5,000", "৳১ থেকে ৳৫,০০০-এর মধ্যে")
                        else -> null
                    },
                    isError = amount.value.isNotBlank() && bad,
                )
                Text(tr("Refund if cancelled at least", "ফেরত পাবেন যদি অন্তত"), style = MaterialTheme.typography.labelLarge)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // One chip per ADVANCE_HOURS entry; no chip is selected if hours holds a value
                    // outside the list.
                    ADVANCE_HOURS.forEach { h ->
                        FilterChip(
                            selected = hours.intValue == h,
                            onClick = { hours.intValue = h },
                            label = { Text(tr("$h h before", num(h) + " ঘণ্টা আগে")) },
                        )
                    }
                }
            }
            // Save is enabled only when the input is not bad and either the switch is on or
            // differs from advance.on; for example, stored on with the switch off gives true, and
            // stored off with the switch off gives false.
            val dirty = !bad && (on.value != advance.on || on.value)
            SmallAction(
                tr("Save", "সেভ"),
                null,
                {
                    // Switching off saves amount 0.0 and keeps the stored refund hours; when on, a
                    // null v saves 0.0.
                    onSave(
                        if (on.value)
                            advance.copy(amount = v ?: 0.0, refundableUntilHoursBefore = hours.intValue)
                        else
                            advance.copy(amount = 0.0)
                    )
                },
                Modifier.testTag("pay_advance_save"),
                true,
                dirty,
                busy,
            )
        }
    }
}
