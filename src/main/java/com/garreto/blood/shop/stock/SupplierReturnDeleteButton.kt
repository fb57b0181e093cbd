/*
 * Renders a delete button that removes the given purchase return through ShopSuppliers in a
 * coroutine and reports the outcome through shared state. The busy flag blocks repeated taps and
 * disables the button until the call ends. On success delRet is cleared, PharmacyBooks.refresh is
 * incremented and changed is called. On failure delRet is cleared and actErr receives the error's
 * user text.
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
import com.garreto.blood.pharmacy.PharmacyBooks
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
internal fun SupplierReturnDeleteButton(
    scope: CoroutineScope,
    purchaseReturn: PurchaseReturn,
    changed: () -> Unit,
    busy: MutableState<Boolean>,
    delRet: MutableState<PurchaseReturn?>,
    actErr: MutableState<String?>,
    cs: ColorScheme,
) {
    val modifier =
        Modifier
            .heightIn(min = 48.dp)
            .testTag("supplier_return_delete_go")
    // Rebuilt when scope, purchaseReturn or changed differ; busy, delRet and actErr stay as
    // captured in the first composition.
    val onClick =
        remember(scope, purchaseReturn, changed) {
            {
                // Checked here as well as through enabled, so a second tap before recomposition
                // does not start a second delete.
                if (!busy.value) {
                    busy.value = true
                    scope.launch {
                        // Cancellation propagates; timeouts and other failures are shown to the user.
                        val result =
                            try {
                                ShopSuppliers.returnDelete(purchaseReturn.id)
                                Result.success(Unit)
                            } catch (e: Throwable) {
                                // TimeoutCancellationException subclasses CancellationException,
                                // so it is excluded here to be shown as an error rather than
                                // rethrown.
                                if (e is CancellationException && e !is TimeoutCancellationException) {
                                    throw e
                                }
                                Result.failure(e)
                            }
                        if (result.isSuccess) {
                            delRet.value = null
                            PharmacyBooks.refresh.intValue += 1
                            changed()
                        }
                        val error = result.exceptionOrNull()
                        if (error != null) {
                            delRet.value = null
                            actErr.value = error.userText()
                        }
                        busy.value = false
                    }
                }
            }
        }
    TextButton(
        onClick = onClick,
        modifier = modifier,
        enabled = !busy.value,
        content = {
            Text(text = SupplierText.delete(), color = cs.error)
        },
    )
}
