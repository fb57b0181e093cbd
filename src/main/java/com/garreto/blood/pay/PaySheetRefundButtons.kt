/*
 * Draws the payer's three answers to one refund row, namely received, paid in cash, or not
 * received, as buttons inside a flow row. Each button calls answer with its own answer string, and
 * the two row-specific answers also pass the row's id. answer runs the request in the caller's
 * coroutine scope and passes the updated request to onChanged. busy and errorMsg are shared with
 * the caller: busy greys out all three buttons while a request runs, and errorMsg holds the text
 * of the last failure.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.OutlinedButton

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

private val PayMissingButton: @Composable (RowScope.() -> Unit) = {
    Text(tr("Not received", "পাইনি"))
}

/**
 * Bundles the parameters so Content can be written as a FlowRowScope extension and reached through
 * with(...) in PaySheetRefundActions.
 */
private class PaySheetRefundButtons(
    private val scope: CoroutineScope,
    private val request: PayRequest,
    private val asUid: String?,
    private val onChanged: (PayRequest) -> Unit,
    private val row: PayRefundRow,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
) {
    @Composable
    fun FlowRowScope.Content() {
        // "yes" is sent together with this row's id, so the acknowledgement applies to that one
        // refund row.
        Button(
            onClick = { answer(scope, onChanged, busy, errorMsg, request, asUid, "yes", row.id) },
            modifier = Modifier.testTag("pay_refund_ack"),
            enabled = !busy.value,
        ) {
            ButtonContent(busy.value, tr("I got it", "পেয়েছি"), R.drawable.ic_check_circle)
        }
        // The cash answer is not tied to a refund row, so its id stays at the default.
        OutlinedButton(
            onClick = { answer(scope, onChanged, busy, errorMsg, request, asUid, "cash") },
            modifier = Modifier.testTag("pay_refund_cash_got"),
            enabled = !busy.value,
        ) { Text(tr("They gave cash instead", "টাকা দিয়ে টাকা")) }
        // "no" also carries the row id, which ties the missing-money report to this refund row
        // rather than to the request as a whole.
        OutlinedButton(
            onClick = { answer(scope, onChanged, busy, errorMsg, request, asUid, "no", row.id) },
            modifier = Modifier.testTag("pay_refund_missing"),
            enabled = !busy.value,
            content = PayMissingButton,
        )
    }
}

/** The payer's answers to one refund row. */
@Composable
internal fun FlowRowScope.PaySheetRefundActions(
    scope: CoroutineScope, request: PayRequest, asUid: String?, onChanged: (PayRequest) -> Unit,
    row: PayRefundRow, busy: MutableState<Boolean>, errorMsg: MutableState<String?>,
) = with(PaySheetRefundButtons(scope, request, asUid, onChanged, row, busy, errorMsg)) { Content() }

/** Sends one answer ("yes", "no" or "cash") about a refund and hands on the updated request. */
private fun answer(
    scope: CoroutineScope, onChanged: (PayRequest) -> Unit, busy: MutableState<Boolean>, errorMsg: MutableState<String?>,
    request: PayRequest, asUid: String?, answer: String, refundId: String = "",
) {
    // Work runs in the caller's scope, so cancelling that scope also cancels a request that is
    // still in flight.
    scope.launch {
        // The old error is cleared at the start of each attempt, so a retry never shows a message
        // left over from an earlier failure.
        busy.value = true; errorMsg.value = null
        try {
            // onChanged gets the request object returned by refundAck, not a copy changed locally.
            onChanged(PayApi.refundAck(request.id, answer, refundId, asUid))
        } catch (e: Throwable) {
            // Plain cancellation is rethrown so the coroutine ends as cancelled, while a timeout,
            // which is a subclass of CancellationException, is handled as an ordinary failure and
            // shown to the user.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = PayText.error(e)
        }
        // Reached after success or after a handled error, so the buttons become enabled again in
        // both cases.
        busy.value = false
    }
}
