/*
 * Shows the delete button for a supplier payment and runs the deletion in the given coroutine
 * scope. busy blocks repeat taps while a request is running. After either outcome delPay is set
 * back to null; success then calls changed, and failure puts a user-facing message in actErr.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

internal class SupplierPaymentDeleteAction(
    private val scope: CoroutineScope,
    private val payment: SupplierPayment,
    private val changed: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val delPay: MutableState<String?>,
    private val actErr: MutableState<String?>,
    private val cs: ColorScheme,
) {

    @Composable
    operator fun invoke() { val currentScope = scope
        val coroutineScope = currentScope
        val currentPayment = payment
        val currentChanged = changed
        val currentBusy = busy
        val currentDelPay = delPay
        val currentActErr = actErr
        val currentCs = cs
        // The button stays disabled for as long as busy is true.
        val enabled = !currentBusy.value
        val modifier = Modifier
            .heightIn(min = 48.dp)
            .testTag("supplier_payment_delete_go")
        // The callback is rebuilt only when the scope, the payment or the changed callback
        // changes.
        val onClick = remember(
            coroutineScope,
            currentPayment,
            currentChanged,
        ) {
            {
                // enabled reflects busy from the last composition, so busy is also checked at
                // click time and set before the launch.
                if (!currentBusy.value) {
                    currentBusy.value = true
                    coroutineScope.launch {
                        val outcome = try {
                            ShopSuppliers.payDelete(currentPayment.id)
                            Result.success(Unit)
                        } catch (failure: Throwable) {
                            // Cancellation of the scope is rethrown so the coroutine stops. A
                            // TimeoutCancellationException is also a CancellationException, but it
                            // is kept as an ordinary failure and shown to the user.
                            if (failure is CancellationException &&
                                failure !is TimeoutCancellationException
                            ) throw failure
                            Result.failure(failure)
                        }
                        outcome.onSuccess {
                            currentDelPay.value = null
                            currentChanged()
                        }
                        outcome.onFailure {
                            currentDelPay.value = null
                            currentActErr.value = userText(it)
                        }
                        // busy is cleared after either outcome, so the button is enabled again.
                        currentBusy.value = false
                    }
                }
            }
        }
        TextButton(onClick, modifier, enabled) { Text(SupplierText.delete(), color = currentCs.error) }
    }
}
