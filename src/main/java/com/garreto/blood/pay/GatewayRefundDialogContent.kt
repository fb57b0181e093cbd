/*
 * Renders the body of a gateway refund dialog: a payer and amount summary, a how-it-works note,
 * the gateway transaction line when one exists, an editable refund amount and an error line. It
 * draws only what it is given. The caller owns the amount and error state and also computes
 * amountOk and room; this composable only writes typed text back into amount.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.invoice.MoneyField

@Composable
internal fun GatewayRefundDialogContent(
    request: PayRequest,
    amountOk: Boolean,
    room: Double,
    amount: MutableState<String>,
    errorMsg: MutableState<String?>,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The payer prefix with its separator is added only for a non-blank name, so a nameless
        // request shows just the formatted amount.
        val payer = if (request.payerName.isNotBlank()) "${request.payerName} · " else ""
        Text(
            payer + PayText.money(request.amount),
            style = MaterialTheme.typography.bodyLarge,
        )
        Text(
            BizPayText.REFUND_HOW,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.testTag("pay_gw_refund_how"),
        )
        // A blank transaction id hides the whole monospace line rather than showing the gateway
        // with an empty id.
        if (request.gatewayTrxId.isNotBlank()) {
            Text(
                BizPayText.trxLine(request.gateway, request.gatewayTrxId),
                style = MaterialTheme.typography.bodySmall,
                fontFamily = FontFamily.Monospace,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // When amountOk is false the field is marked as an error, and the helper shows the maximum
        // refundable, room, formatted as money.
        MoneyField(
            value = amount.value,
            onChange = { amount.value = it },
            label = BizPayText.REFUND_AMOUNT,
            modifier = Modifier.testTag("pay_gw_refund_amount"),
            isError = !amountOk,
            helper = if (!amountOk) BizPayText.refundMax(PayText.money(room)) else null,
        )
        ErrorText(errorMsg.value)
    }
}
