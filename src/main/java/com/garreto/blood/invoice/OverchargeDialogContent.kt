/*
 * Renders the overcharge dialog body from state the caller owns: the paid amount and note are
 * written straight into the shared MutableStates, where the sender reads them, while the error
 * flag and message arrive from outside and are only shown here. The receipt total is formatted to
 * match the active language.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote

// Body of the overcharge report dialog: the receipt total, the amount actually paid,
// a note (at most 300 characters), a privacy note and the error line.
internal class OverchargeDialogContent(
    private val inv: Invoice,
    private val bad: Boolean,
    private val paid: MutableState<String>,
    private val note: MutableState<String>,
    private val msg: MutableState<String?>,
) : @Composable () -> Unit {

    /**
     * Reads paid, note and msg through .value, so any change to those states recomposes this body.
     */
    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            // Read once and passed to InvoiceText.money, so the total is formatted for the active
            // language.
            val isBn = isBangla()
            val typography = MaterialTheme.typography
            Text(tr("Receipt total: ", "রসিদে মোট: ") + InvoiceText.money(inv.total, isBn), style = typography.bodyMedium)
            // The error styling and the helper text both follow bad; when bad is false the helper
            // is null.
            MoneyField(
                value = paid.value,
                onChange = { paid.value = it },
                label = tr("What you actually paid (\u09f3)", "\u0986\u09b8\u09b2\u09c7 \u0995\u09a4 \u09a6\u09bf\u09af\u09bc\u09c7\u099b\u09c7\u09a8 (\u09f3)"),
                isError = bad,
                helper = if (bad) tr("Write more than the receipt total", "\u09b0\u09b8\u09bf\u09a6\u09c7\u09b0 \u09ae\u09cb\u099f\u09c7\u09b0 \u099a\u09c7\u09af\u09bc\u09c7 \u09ac\u09c7\u09b6\u09bf \u09b2\u09bf\u0996\u09c1\u09a8") else null,
            )
            // take(300) caps every edit, typed or pasted: pasting 320 characters keeps the first
            // 300, so note.value never exceeds 300.
            OutlinedTextField(
                value = note.value,
                onValueChange = { note.value = it.take(300) },
                label = { Text(tr("What happened", "কী ঘটেছে")) },
                modifier = Modifier.fillMaxWidth(),
            )
            SmallNote(tr("The Lifolo team checks it with the driver. Your name isn't shown to other patients.", "Lifolo \u099f\u09bf\u09ae \u099a\u09be\u09b2\u0995\u09c7\u09b0 \u09b8\u09be\u09a5\u09c7 \u09ae\u09bf\u09b2\u09bf\u09af\u09bc\u09c7 \u09a6\u09c7\u0996\u09ac\u09c7\u0964 \u0985\u09a8\u09cd\u09af \u09b0\u09cb\u0997\u09c0\u09b0\u09be \u0986\u09aa\u09a8\u09be\u09b0 \u09a8\u09be\u09ae \u09a6\u09c7\u0996\u09ac\u09c7\u09a8 \u09a8\u09be\u0964"))
            // Shows whatever the send step stored in msg; this body never clears it.
            ErrorText(msg.value)
        }
    }
}
