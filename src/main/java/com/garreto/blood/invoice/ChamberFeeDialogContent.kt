/*
 * Lays out the fee dialog's body as a composable function object over MutableState values that the
 * caller owns. The quick-amount chips and the fee field write the amount, the method chips write
 * the method, and a reference field appears only for non-cash methods. The fee comes in as a
 * separate nullable number alongside the amount text, so the error flag and the balance depend on
 * the caller passing a fee that matches amountState.
 */
package com.garreto.blood.invoice

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.pay.PayText

/** The Content body of [ChamberFeeDialog], extracted to another class. */
private class ChamberFeeDialogContent(
    private val fee: Double?,
    private val advance: Double,
    private val context: Context,
    private val visitState: MutableState<String>,
    private val amountState: MutableState<String>,
    private val methodState: MutableState<String>,
    private val refState: MutableState<String>,
    private val errorState: MutableState<String?>,
) : @Composable () -> Unit {

  @Composable
  override fun invoke() {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        Text(
            tr("Visit", "কীসের জন্য"),
            style = MaterialTheme.typography.labelLarge,
        )
        // The quick-amount chips receive the visit and amount states to write into, and FlowRow
        // wraps them onto more lines when they overflow the width.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) { ChamberFeeQuickAmounts(context, visitState, amountState) }
        // The field shows and writes amountState's raw text, but its error check uses fee, so a
        // stale fee would flag the wrong entry.
        MoneyField(
            amountState.value,
            { amountState.value = it },
            tr("Fee (৳)", "ফি (৳)"),
            Modifier.testTag("chamber_fee_amount"),
            // Flags an entered fee that is missing, not positive, or below the recorded advance.
            isError = amountState.value.isNotBlank() &&
                (fee == null || fee <= 0.0 || fee < advance),
        )
        // With an advance on record, show it and the balance still to take.
        if (advance > 0.0) {
            Text(
                "${tr("Advance ", "অগ্রিম ")}${PayText.money(advance)}${tr(" received", " পাওয়া")}",
                modifier = Modifier.testTag("fee_advance"),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Treats a null fee as zero and clamps at zero: fee 500 with advance 200 shows 300,
            // and fee 150 with advance 200 shows 0.
            val now = ((fee ?: 0.0) - advance).coerceAtLeast(0.0)
            Text(
                "${tr("Take now: ", "এখন নিন: ")}${PayText.money(now)}",
                modifier = Modifier.testTag("fee_rest"),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Text(
            tr("How was it paid?", "কীভাবে পেলেন?"),
            style = MaterialTheme.typography.labelLarge,
        )
        PayMethodChips(methodState.value) { methodState.value = it }
        // Non-cash payments record a reference.
        if (methodState.value != "cash") {
            // Each edit is cut to 40 characters, and switching back to cash only hides the field,
            // so the typed reference stays in refState.
            OutlinedTextField(
                refState.value,
                { refState.value = it.take(40) },
                label = { Text(tr("Reference", "রেফারেন্স")) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )
        }
        // Shows the message the save action puts in errorState after a failed save.
        ErrorText(errorState.value) }
  }
}
