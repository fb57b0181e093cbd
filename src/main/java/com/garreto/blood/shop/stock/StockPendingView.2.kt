package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.InvoiceNav
import com.garreto.blood.pharmacy.PharmacyBooks
import com.garreto.blood.shop.accounts.NostockSummary
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Card summarising no-stock sales that are still pending. The card is tinted
 * while [NostockSummary.pending] is above zero, and shows [NostockPendingDialog]
 * while it is opened.
 */
@Composable
fun NostockCard(
    summary: NostockSummary,
    tag: String,
    pending: NostockPending? = null,
    embedded: Boolean = true,
) {
    val scheme = MaterialTheme.colorScheme
    val open = remember { mutableStateOf(false) }
    val hasPending = summary.pending > 0
    Card(
        modifier = Modifier.testTag(tag),
        colors = CardDefaults.cardColors(
            containerColor = if (hasPending) scheme.tertiaryContainer.copy(alpha = 0.45f)
            else scheme.surfaceContainerLow,
        ),
    ) {
        NostockCardBody(summary, tag, hasPending, embedded, scheme, open)
    }
    if (open.value) {
        // embedded is left at its default of false, so the list opens full-screen over the card.
        NostockPendingDialog(pending = pending, onDismiss = { open.value = false })
    }
}

/** Pending no-stock lines and their conversion to stock. A supplied [pending]
 *  is shown until the first reload; otherwise the list is fetched. [embedded]
 *  renders the content inline instead of in a full-screen dialog. */
@Composable
fun NostockPendingDialog(
    pending: NostockPending? = null,
    embedded: Boolean = false,
    onDismiss: () -> Unit,
) {
    // remember keeps the first pending value; later changes to the argument are not picked up
    // here.
    val data = remember { mutableStateOf(pending) }
    val err = remember { mutableStateOf<String?>(null) }
    val reload = remember { mutableIntStateOf(0) }
    val lines = remember { mutableStateOf<List<NostockLine>?>(null) }
    val notice = remember { mutableStateOf<String?>(null) }
    val resolving = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Keyed on the reload counter, so each increment cancels any running load and starts a fresh
    // one.
    LaunchedEffect(reload.intValue) {
        // On the first run a supplied list is shown as is; fetching starts only once reload has
        // been bumped.
        if (pending != null && reload.intValue == 0) return@LaunchedEffect
        try {
            val pendingRes = NostockApi.pending()
            data.value = pendingRes
            err.value = null
        } catch (e: Throwable) {
            // TimeoutCancellationException is a CancellationException, so it is singled out here:
            // a timeout is shown as a load error, while any other cancellation is rethrown to end
            // the effect.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // A failed load keeps the last data and only reports the error.
            err.value = userText(e)
        }
    }

    val scheme = MaterialTheme.colorScheme
    // Wraps the body either inline or in a full-screen dialog, so the body itself does not depend
    // on embedded.
    val frame: @Composable (@Composable () -> Unit) -> Unit = { body ->
        if (embedded) {
            body()
        } else {
            FullScreenDialog(onDismiss) { body() }
        }
    }
    frame {
        NostockPendingDialogBody(embedded, onDismiss, scope, err, notice, data, lines, scheme, resolving)
    }

    // Converts the selected lines into stock.
    val convertLines = lines.value
    // The convert dialog is open only while lines is non-null; both dismiss and a successful add
    // clear it.
    if (convertLines != null) {
        StockConvertDialog(
            lines = convertLines,
            onDismiss = { lines.value = null },
            onAdded = { added ->
                lines.value = null
                val english = "$added line(s) added to stock"
                notice.value = "${num(added)}টা লাইন স্টকে উঠেছে$english"
                // Refresh the books, the invoices and this list.
                PharmacyBooks.refresh.intValue++
                InvoiceNav.changed.intValue++
                reload.intValue++
            },
        )
    }
}

@Composable
private fun NsLine(label: String, value: String, emphasize: Boolean = false, tag: String? = null) {
    val scheme = MaterialTheme.colorScheme
    // The row only gets a test tag when one is given.
    val mod = if (tag != null) Modifier.testTag(tag) else Modifier
    Row(
        modifier = mod,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label takes the spare width, which pushes the value to the end of the row.
        Text(
            label,
            modifier = Modifier.weight(1f),
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            value,
            fontWeight = if (emphasize) FontWeight.Bold else FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
