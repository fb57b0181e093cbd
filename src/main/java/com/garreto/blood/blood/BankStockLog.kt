/*
 * Shows a bank's stock log as a paged list of saves. BankStockLog either takes a first page passed
 * in or fetches one, then appends later pages through the cursor each page returns, and
 * StockSaveRow draws every entry as a card. Items, cursor and first-load error are remembered per
 * bankId, so a new bank starts fresh, while the load-more error, busy flag and retry counter are
 * not keyed and carry over. Failures from the API become user text shown inline rather than
 * thrown.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.work.OneLineEmpty

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
fun BankStockLog(bankId: String, staff: Boolean, page: StockLogPage? = null) {
    val scope = rememberCoroutineScope()
    // Null means nothing is loaded yet and an empty list means loaded with no saves; the when
    // below depends on that difference.
    var items by remember(bankId) { mutableStateOf(page?.items) }
    // Cursor for the following page; null means there are no more pages and the more button is not
    // shown.
    var next by remember(bankId) { mutableStateOf(page?.next) }
    var err by remember(bankId) { mutableStateOf<String?>(null) }
    // Unlike the state above, these three are not keyed on bankId, so a value set for one bank
    // remains when bankId changes.
    var moreErr by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Bumping this restarts the effect; because retry is then nonzero, a passed-in page no longer
    // short-circuits the fetch.
    var retry by remember { mutableIntStateOf(0) }

    LaunchedEffect(bankId, retry) {
        // A first page may be passed in; fetch only when it wasn't, or on retry.
        if (page != null && retry == 0) return@LaunchedEffect
        // Cancellation propagates, except timeouts which count as failures.
        val result = try {
            // A null cursor asks for the first page; on success both items and next are replaced
            // rather than appended to.
            Result.success(StockLogApi.page(bankId, null))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { items = it.items; next = it.next; err = null }
            .onFailure { err = it.userText() }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .testTag("bank_stock_log"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Only the staff view shows a title above the list.
        if (staff) {
            Text(StockLogText.title(), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        }
        // Copied to a local so the null and empty checks can smart-cast, which a delegated var
        // does not allow.
        val list = items
        when {
            // The load error is shown only while no list exists, since a failed fetch leaves items
            // unchanged.
            list == null && err != null -> LoadFailedRow(err!!, onRetry = { retry++ })
            list == null -> LoadingBox()
            list.isEmpty() -> OneLineEmpty(StockLogText.none())
            else -> {
                list.forEach { StockSaveRow(it, staff) }
                // The cursor is captured at composition, so the click asks for the page that
                // follows what is currently on screen.
                val cur = next
                ErrorText(moreErr)
                if (cur != null) {
                    SmallAction(
                        StockLogText.more(), R.drawable.ic_expand_more_round,
                        {
                            // The busy check keeps repeated taps from starting a second fetch for
                            // the same cursor while one is still running.
                            if (!busy) {
                                busy = true; moreErr = null
                                scope.launch {
                                    val result = try {
                                        // Same error handling as the first load: ordinary
                                        // cancellation is rethrown, while a timeout becomes a
                                        // shown failure.
                                        Result.success(StockLogApi.page(bankId, cur))
                                    } catch (e: Throwable) {
                                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                        Result.failure(e)
                                    }
                                    result
                                        .onSuccess {
                                            // Appends to the list captured at composition; for
                                            // example, 20 shown plus 20 fetched gives 40, and next
                                            // moves on to the cursor after them.
                                            items = list + it.items
                                            next = it.next
                                        }
                                        .onFailure { moreErr = it.userText() }
                                    // Cleared after both success and failure, which re-enables the
                                    // button for another try.
                                    busy = false
                                }
                            }
                        },
                        Modifier
                            .heightIn(min = 48.dp)
                            .testTag("stock_log_more"),
                        busy = busy,
                    )
                }
            }
        }
    }
}

@Composable
private fun StockSaveRow(save: StockSave, staff: Boolean) {
    // Read once so the card container and the meta text take their colors from the same scheme.
    val scheme = MaterialTheme.colorScheme
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("stock_save"),
        colors = CardDefaults.cardColors(containerColor = scheme.surfaceContainerLow),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Time of the save; outside the staff view it is followed by who made it.
            val meta = InvoiceText.dateTime(save.at, isBangla()) +
                (if (staff) "" else " · " + StockLogText.who(save))
            Text(meta, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.labelLarge)
            Text(
                StockLogText.what(save),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
