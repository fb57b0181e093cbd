/*
 * Shows a package sale's price, paid and due amounts, then invoice actions below them. The
 * take-due button fetches the invoice in the caller's coroutine scope and puts it in the shared
 * paying state. Failures go into errorMsg, which this block shows under the buttons.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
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
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.Invoice
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.invoice.InvoiceNav
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Price / paid / due rows; when money is due and the sale is not already
 *  open or claimed, a take-due button that loads the invoice for paying, and
 *  a link to the invoice whenever there is one. */
@Composable
internal fun ColumnScope.MoneyBlock(
    sale: PkgSale,
    scope: CoroutineScope,
    errorMsg: MutableState<String?>,
    paying: MutableState<Invoice?>,
) {
    // A null due becomes 0.0, which hides the take-due button and leaves the due row plain.
    val due = sale.due ?: 0.0
    Text(
        PkgText.moneyHead(),
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.bodyLarge,
    )
    MoneyRow(PkgText.pPrice(), PkgLogic.money(sale.price))
    MoneyRow(PkgText.pPaid(), PkgLogic.money(sale.paid ?: 0.0))
    // Due counts as owed only above 0.004, so an amount of 0.004 or less, such as 0.003, is
    // neither emphasised nor payable.
    MoneyRow(PkgText.pDue(), PkgLogic.money(due), strong = due > 0.004)
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null payStatus is not in the set, so it allows the button. A status of open or claimed
        // hides it even when money is due.
        if (due > 0.004 && (sale.payStatus !in setOf("open", "claimed"))
            && sale.invoiceId.isNotBlank()) {
            Button(
                onClick = {
                    scope.launch {
                        // Cleared before each attempt so an old error does not stay on screen
                        // after a retry succeeds.
                        errorMsg.value = null
                        // Cancellation is passed on; timeouts and other failures are shown.
                        val result = try {
                            Result.success(InvoiceApi.get(sale.invoiceId))
                        } catch (e: Throwable) {
                            // TimeoutCancellationException is a subclass of CancellationException,
                            // so it is excluded here to be reported rather than ending the
                            // coroutine.
                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                            Result.failure(e)
                        }
                        result.onSuccess { paying.value = it }
                        result.onFailure { errorMsg.value = userText(it) }
                    }
                },
                modifier = Modifier.heightIn(min = 48.dp).testTag("pkg_take_due"),
                shape = RoundedCornerShape(22.dp),
            ) { Text(PkgText.takeDue(), fontSize = 24.sp) }
        }
        // The receipt link depends only on the invoice id, so it also shows for a fully paid sale.
        if (sale.invoiceId.isNotBlank()) {
            TextButton(
                onClick = { InvoiceNav.openId(sale.invoiceId) },
                modifier = Modifier.heightIn(min = 48.dp).testTag("pkg_see_receipt"),
            ) { Text(PkgText.seeReceipt(), fontSize = 22.sp) }
        }
    }
    ErrorText(errorMsg.value)
}
