/*
 * Shows the pay-at-desk option of a package payment form. When that option is chosen, it also
 * shows the amount taken now, the payment method chips and the balance left. All input lives in
 * MutableState objects owned by the caller. The online flag is shared with OnlinePaymentContent,
 * so the two rows work as one radio group.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ErrorText

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ColumnScope.DeskPaymentContent(
    type: PkgType,
    online: MutableState<Boolean>,
    amount: MutableState<String>,
    amountWrong: MutableState<Boolean>,
    method: MutableState<String>,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .selectable(
                selected = !online.value,
                onClick = { online.value = false },
                role = Role.RadioButton,
            )
            .testTag("pkg_give_desk"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The onClick is null, so taps are handled only by the Row's selectable modifier, which
        // makes the whole row one touch target.
        RadioButton(selected = !online.value, onClick = null)
        Text(PkgText.atDesk(), style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
    }
    // The fields show only for the desk option. Their values stay in the caller's state while
    // hidden, so they come back when desk is chosen again.
    if (!online.value) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            FieldLabel(PkgText.takenNow())
            PkgField(
                amount.value,
                {
                    // Input keeps only its first 10 characters. Any edit clears the error flag, so
                    // the error text hides until the caller sets the flag again.
                    amount.value = it.take(10)
                    amountWrong.value = false
                },
                Modifier
                    .fillMaxWidth()
                    .testTag("pkg_give_amount"),
                numeric = true,
                prefix = "৳",
                isError = amountWrong.value,
                placeholder = PkgText.takenNow(),
            )
            if (amountWrong.value) ErrorText(PkgText.errAmount())
        }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            MethodChips(method)
        }
        // Nothing shows when dueAfter returns null. A balance of 0.004 or less counts as paid:
        // 0.003 left shows the paid line, while 0.5 shows the amount due. Both lines share one
        // test tag.
        PkgLogic.dueAfter(amount.value, type.price)?.let { remaining ->
            if (remaining > 0.004) {
                KeyText(
                    KeyLine(PkgText.dueLeft(PkgLogic.money(remaining)), Tone.BROWN),
                    Modifier.testTag("pkg_give_left"),
                )
            } else {
                KeyText(KeyLine(PkgText.paidAll(), Tone.GREEN), Modifier.testTag("pkg_give_left"))
            }
        }
    }
}
