/*
 * Shows the formatted amount still due and, when there is something to pay against, a pay button.
 * An existing payment request is opened directly. Otherwise the button starts a due payment for
 * the invoice in the caller's coroutine scope. It reports progress and failure through the
 * caller-owned payBusy and payError states, which also disable the button and drive its content.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.pay.PayApi
import com.garreto.blood.pay.PayNav
import com.garreto.blood.pay.PayText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Row showing the amount still due on the package invoice, with a pay button.
 */
@Composable
internal fun MinePackageDueRow(
    due: Double,
    sale: PkgSale,
    dueOn: Boolean,
    scope: CoroutineScope,
    payBusy: MutableState<Boolean>,
    payError: MutableState<String?>,
) {
    Row(
        Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = PkgText.dueMoney(PkgLogic.money(due)),
            color = PkgColors.brown(),
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
        )
        // The button appears if a payment request already exists, or if dueOn is set and an
        // invoice id is present. For example, a blank request id with dueOn false shows only the
        // amount, even when an invoice id exists.
        if (sale.payRequestId.isNotBlank() || (dueOn && sale.invoiceId.isNotBlank())) {
            Button(
                onClick = {
                    if (sale.payRequestId.isNotBlank()) {
                        // A stored request id takes priority, so no network call is made in this
                        // branch.
                        PayNav.openId(sale.payRequestId)
                    } else {
                        scope.launch {
                            // Clearing the old error first means a retry never shows a stale
                            // message while the new attempt runs.
                            payBusy.value = true; payError.value = null
                            // Cancellation is rethrown; timeouts are reported like any other failure
                            val result = try {
                                Result.success(PayApi.dueStart(sale.invoiceId))
                            } catch (e: Throwable) {
                                // TimeoutCancellationException is a subclass of
                                // CancellationException, so it must be excluded explicitly for
                                // timeouts to reach the failure path.
                                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                Result.failure(e)
                            }
                            // On success, whatever dueStart returned is passed to PayNav.open.
                            result
                                .onSuccess { PayNav.open(it) }
                                .onFailure { payError.value = PayText.error(it) }
                            // Runs after both success and reported failure, which re-enables the
                            // button.
                            payBusy.value = false
                        }
                    }
                },
                enabled = !payBusy.value,
                modifier = Modifier.heightIn(min = 48.dp).testTag("pkg_mine_pay"),
                shape = RoundedCornerShape(22.dp),
            ) { ButtonContent(payBusy.value, PkgText.payNow()) }
        }
    }
}
