/*
 * Shows the send button of a gateway refund. A click launches a coroutine that parses the typed
 * amount, passes it with owed through BizPayRules.refundArg, and asks BizPayApi to refund. On
 * success the returned request goes to onDone; on failure an error message is shown. All state is
 * caller-owned: busy disables the button and feeds its content, pending removes it, and byHand
 * flags the manual route.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.invoice.InvoiceMath

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
internal fun RefundSendButton(
    amountOk: Boolean,
    scope: CoroutineScope,
    request: PayRequest,
    owed: Double,
    onDone: (PayRequest) -> Unit,
    pending: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    amount: MutableState<String>,
    byHand: MutableState<Boolean>,
) {
    // Once a refund is reported pending, the button is not drawn at all, so it cannot be sent
    // twice.
    if (pending.value) return
    TextButton(
        onClick = {
            scope.launch {
                busy.value = true
                errorMsg.value = null
                // Отмену корутины пробрасываем, таймаут считаем обычной ошибкой.
                val result = try {
                    // A parse error or a rule error thrown here takes the same failure path as a
                    // server error and ends up in errorMsg.
                    val amt = BizPayRules.refundArg(InvoiceMath.parse(amount.value), owed)
                    Result.success(BizPayApi.refund(request.id, amt))
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    Result.failure(e)
                }
                result.onSuccess(onDone).onFailure { e ->
                    errorMsg.value = BizPayText.gwError(e)
                    // pending is true only for the pgw_refund_pending server code; any other
                    // failure, including a non-server error, resets it to false.
                    pending.value =
                        (e as? ServerError)?.code == "pgw_refund_pending"
                    // pgw_refund_pending или no_gateway — предлагаем ручной путь.
                    byHand.value =
                        pending.value ||
                            (e as? ServerError)?.code == "no_gateway"
                }
                // This runs after either the success or the failure handler, so the button
                // re-enables for a retry.
                busy.value = false
            }
        },
        enabled = !busy.value && amountOk,
        modifier = Modifier.testTag("pay_gw_refund_send"),
    ) { ButtonContent(busy.value, BizPayText.REFUND_BTN) }
}
