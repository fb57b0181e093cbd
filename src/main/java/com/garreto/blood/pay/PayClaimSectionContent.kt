/*
 * Renders the form a payer uses to claim a manual payment: the chosen method's number and steps, a
 * transaction ID field, a last-four-digits field, an error line and a submit button. All form
 * state lives in MutableState holders owned by the caller, and this function only reads and writes
 * them. The trxBad and last4Bad flags arrive as parameters rather than being derived here. Picking
 * a method stores its code and re-cleans the typed ID. Submitting sets the tried flag and picks
 * the first validation message. Only when there is no message does it launch payClaimSubmit in the
 * given scope.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun PayClaimSectionContent(
    methods: List<PayMethod>,
    method: PayMethod,
    methodState: MutableState<String?>,
    trxState: MutableState<String>,
    request: PayRequest,
    trxBad: Boolean,
    last4Bad: Boolean,
    last4State: MutableState<String>,
    scope: CoroutineScope,
    asUid: String?,
    onChanged: ((PayRequest) -> Unit)?,
    triedState: MutableState<Boolean>,
    errorMsgState: MutableState<String?>,
    busyState: MutableState<Boolean>,
) {
    Column(
        Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        PayMethodPicker(methods, method.method) { code ->
            methodState.value = code
            // The typed ID is cleaned again with the newly picked method's rules, so text entered
            // under the old method is not kept unchanged.
            trxState.value = PayRules.cleanTrx(code, trxState.value)
        }

        // Merchant payments show the request's reference code next to the number
        val toPhone = if (method.type == "merchant") PayText.refCode(request.id) else ""
        PayNumberRow(PayText.sheetNumberLabel(method), method.number, toPhone = toPhone)

        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(PayText.STEPS_HEAD, Modifier.testTag("pay_steps_head"), style = MaterialTheme.typography.labelLarge)
            // When the amount is zero or less, no money text is passed to the steps, and a blank
            // business name falls back to the label for the request kind.
            PayStepList(
                PayText.sheetSteps(
                    method,
                    if (request.amount > 0) PayText.money(request.amount) else "",
                    request.bizName.ifBlank { PayText.who(request.kind) },
                ),
            )
        }

        // The error outline appears only when the caller flags the ID as bad and the user has
        // either tried to submit or typed up to the method's maximum length, so a half-typed ID is
        // not shown as an error.
        OutlinedTextField(
            value = trxState.value,
            onValueChange = { trxState.value = PayRules.cleanTrx(method.method, it) },
            label = { Text(PayText.FIELD_TRX) },
            placeholder = {
                Text(
                    if (method.method == "bank") "e.g. FT25000XXXXXXXX" else "e.g. 8XR7K2QY1P",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            },
            supportingText = {
                val n = trxState.value.length
                Text(
                    when {
                        // Empty input shows the general help and a valid ID shows its length, such
                        // as "10 chars". Anything else gets a per-method format hint with the
                        // current count.
                        n == 0 -> PayText.TRX_HELP
                        PayRules.trxOk(method.method, trxState.value) -> "$n chars"
                        else -> when (method.method) {
                            "bkash" -> "bKash IDs start with B (e.g. $n/10)"
                            "nagad" -> "Nagad IDs are 9-13 digits ($n so far)"
                            "rocket" -> "Rocket IDs are 12 digits ($n/12)"
                            "bank" -> "Bank references are 8-25 letters or digits"
                            else -> PayText.TRX_HELP
                        }
                    },
                )
            },
            isError = (triedState.value || trxState.value.length >= PayRules.trxMax(method.method)) && trxBad,
            singleLine = true,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("pay_trxid"),
        )

        // The NumberPassword keyboard type requests a numeric keypad. cleanLast4 filters every
        // edit, and the error outline waits until a submit has been tried.
        OutlinedTextField(
            value = last4State.value,
            onValueChange = { last4State.value = PayRules.cleanLast4(it) },
            label = { Text(PayText.FIELD_LAST4) },
            placeholder = { Text("e.g. 1234") },
            supportingText = { Text(PayText.LAST4_HELP) },
            isError = triedState.value && last4Bad,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            modifier = Modifier
                .fillMaxWidth()
                .testTag("pay_last4"),
        )

        ErrorText(errorMsgState.value)

        Button(
            enabled = !busyState.value,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("pay_submit"),
            onClick = {
                triedState.value = true
                errorMsgState.value = when {
                    // The ID check comes first, so when both fields are wrong only the ID hint is
                    // shown.
                    trxBad -> PayText.trxHint(method.method)
                    last4Bad -> PayText.LAST4_HINT
                    else -> null
                }
                if (errorMsgState.value == null) {
                    // The submit work runs in the caller's scope, so it does not restart on
                    // recomposition.
                    scope.launch {
                        payClaimSubmit(
                            onChanged = onChanged,
                            busyState = busyState,
                            request = request,
                            method = method,
                            asUid = asUid,
                            trxState = trxState,
                            last4State = last4State,
                            errorMsgState = errorMsgState,
                        )
                    }
                }
            },
        ) {
            PayClaimSubmitLabel(busy = busyState)
        }
    }
}
