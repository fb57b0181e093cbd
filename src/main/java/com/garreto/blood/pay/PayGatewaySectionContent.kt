/*
 * Draws the Pay-online card: a heading, a note naming the business, an error line, a pay button
 * and a note shown after the checkout opens. Pressing the button launches a coroutine in the given
 * scope that sets the busy flag and clears the error. It then requests a checkout for this request
 * and acting user, stores the checkout id and user in BizPayNav, and opens the returned URL tinted
 * with the scheme's primary color. The caller owns the three MutableState values; the card reads
 * and writes them, and what it shows follows their values.
 */
package com.garreto.blood.pay

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Content of the Pay-online card shown by [PayGatewaySection]. */
internal class PayGatewaySectionContent(
    private val request: PayRequest,
    private val scheme: ColorScheme,
    private val scope: CoroutineScope,
    private val asUid: String,
    private val context: Context,
    private val errorMsg: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val opened: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    tr("Pay online", "অনলাইনে পে করুন"),
                    modifier = Modifier.weight(1f),
                    color = scheme.onPrimaryContainer,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            // The business name is used unless it is blank or whitespace, in which case
            // PayText.who supplies a label from the request kind.
            Text(
                BizPayText.payOnlineNote(
                    request.bizName.ifBlank { PayText.who(request.kind) }
                ),
                color = scheme.onPrimaryContainer,
                style = MaterialTheme.typography.bodyMedium,
            )

            // Retryable error above the pay button; once the checkout is opened outside, a note below.
            ErrorText(errorMsg.value)
            // Disabled while busy, so a second tap cannot start another checkout before the
            // current attempt finishes.
            Button(
                enabled = !busy.value,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 52.dp)
                    .testTag("pay_gateway_go"),
                onClick = {
                    scope.launch {
                        // Clearing the old error first means a retry shows only the outcome of
                        // this attempt.
                        busy.value = true; errorMsg.value = null
                        // Cancellation propagates, except timeouts, which are reported as errors.
                        val result = try {
                            Result.success(BizPayApi.checkout(request.id, asUid))
                        } catch (e: Throwable) {
                            // A timeout is itself a CancellationException, so it is excluded
                            // explicitly and reported; any other cancellation is rethrown and
                            // skips the code below.
                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                            Result.failure(e)
                        }
                        result
                            .onSuccess { c ->
                                BizPayNav.waitingId = c.checkoutId
                                BizPayNav.waitingAsUid = asUid
                                // A false result from open sets the no-browser error and leaves
                                // opened unchanged.
                                if (BizCheckout.open(context, c.url, scheme.primary.toArgb())) {
                                    opened.value = true
                                } else {
                                    errorMsg.value = BizPayText.NO_BROWSER
                                }
                            }
                            .onFailure { errorMsg.value = BizPayText.gwError(it) }
                        // Reached after success or any reported failure, re-enabling the button.
                        busy.value = false
                    }
                },
            ) { ButtonContent(busy.value, BizPayText.payButton(request.gateway), R.drawable.ic_payments) }
            // Nothing in this card sets opened back to false, so the note stays once shown.
            if (opened.value) SmallNote(BizPayText.OPENED_OUTSIDE)
        }
    }
}
