/*
 * Saves a supplier payment when tapped. It checks the amount, calls ShopSuppliers.pay in the given
 * scope, then either shows a toast and calls onSaved or puts the failure's userText into
 * errorState. busyState blocks a second save while one runs, disables the button and drives its
 * busy content.
 */
package com.garreto.blood.shop.stock

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun SupplierPaySaveButton(
    scope: CoroutineScope,
    supplier: Supplier,
    opKey: String,
    context: Context,
    onSaved: () -> Unit,
    busyState: MutableState<Boolean>,
    amountState: MutableState<String>,
    errorState: MutableState<String?>,
    methodState: MutableState<String>,
    noteState: MutableState<String>,
    dayState: MutableState<String>,
) {
    // An amount that readNum cannot parse, or that is zero or negative, sets the bad-amount error
    // and stops before busyState is checked. A click that slips through while a save is already
    // running is then ignored.
    TextButton(
        onClick = {
            val amt = ShopStock.readNum(amountState.value)?.takeIf { it > 0.0 }
            if (amt == null) { errorState.value = SupplierText.badAmount(); return@TextButton }
            if (busyState.value) return@TextButton
            busyState.value = true; errorState.value = null
            scope.launch {
                // Cancellation propagates; other failures, timeouts included, become the error text.
                val result = try {
                    ShopSuppliers.pay(supplier, amt, methodState.value, noteState.value, dayState.value, opKey)
                    Result.success(Unit)
                } catch (t: Throwable) {
                    // Cancellation of the scope is rethrown rather than reported.
                    // TimeoutCancellationException is also a CancellationException, so it is
                    // excluded here and shown as an error like any other failure.
                    if (t is kotlinx.coroutines.CancellationException && t !is kotlinx.coroutines.TimeoutCancellationException) throw t
                    Result.failure(t)
                }
                result.onSuccess {
                    Toast.makeText(context, SupplierText.saved(), Toast.LENGTH_SHORT).show()
                    onSaved()
                }.onFailure { errorState.value = it.userText() }
                // This is reached after success and failure alike, so the button is enabled again
                // either way.
                busyState.value = false
            }
        },
        modifier = Modifier.heightIn(min = 48.dp).testTag("supplier_pay_save"),
        enabled = !busyState.value,
    ) { ButtonContent(busyState.value, SupplierText.save()) }
}
