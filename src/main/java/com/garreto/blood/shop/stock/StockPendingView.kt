/*
 * Shows sales lines that never added stock and lets the user move them into stock, one line or a
 * batch at a time. NostockPendingDialog owns the shared state: the loaded page, the error, the
 * notice, the picked lines and a loading-more flag. It fetches through NostockApi.pending inside
 * an effect keyed on a reload counter, and hands that state to NostockPendingDialogBody for
 * display. The body writes the user's pick into the picked-lines state, which opens
 * StockConvertDialog. A finished conversion bumps the reload counter so the list is fetched again.
 * NostockCard shows a tinted summary and hosts the dialog while its open flag is true.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.pharmacy.PharmacyBooks
import com.garreto.blood.shop.accounts.NostockStaff
import com.garreto.blood.shop.accounts.ShopAccounts
import com.garreto.blood.work.PrimaryAction
import com.garreto.blood.work.testTagsAsIds
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.mutableIntStateOf
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.InvoiceNav
import com.garreto.blood.shop.accounts.NostockSummary
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.CoroutineScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.MutableState

/**
 * "Not yet in stock" list — sold lines that never added stock. Each line can
 * be picked for adding to stock on its own, or all of them at once.
 */
@Composable
internal fun NostockPendingDialogBody(
    embedded: Boolean,
    onDismiss: () -> Unit,
    scope: CoroutineScope,
    errorMsg: MutableState<String?>,
    info: MutableState<String?>,
    data: MutableState<NostockPending?>,
    // Lines picked for adding to stock; null while nothing is picked.
    converting: MutableState<List<NostockLine>?>,
    cs: ColorScheme,
    loadingMore: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .testTagsAsIds(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Only the full-screen form gets a back bar wired to onDismiss; the embedded form shows
        // the scrolling content alone.
        if (!embedded) {
            BackTopBar(
                tr("Not yet in stock", "স্টকে তোলা বাকি"),
                onDismiss,
            )
        }
        // The back bar stays outside this scrolling column, so it remains fixed while the lines
        // scroll.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
                .testTag("nostock_pending"),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The error and the notice sit above every other state, so a failed reload is reported
            // above the list that was already loaded.
            ErrorText(errorMsg.value)
            InfoText(info.value)
            val d = data.value
            // The spinner shows only while there is neither data nor an error. After a failed
            // first load the user sees the error text and no spinner.
            if (d == null) {
                if (errorMsg.value == null) LoadingBox()
            } else if (d.items.isEmpty()) {
                SmallNote(
                    tr(
                        "Nothing left — every sale is in stock.",
                        "কিছু বাকি নেই — সব বিক্রি স্টকের হিসাবে আছে।",
                    ),
                )
            } else {
                // The count appears twice, once through num beside the Bangla word and once as is
                // beside the English word, followed by the net total.
                Text(
                    text = "${num(d.count)}টা লাইন · ${d.count} lines · ${PharmacyBooks.taka(d.net)}",
                    modifier = Modifier.testTag("nostock_pending_total"),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                SmallNote(
                    tr(
                        "Stock count doesn't change — these were already sold. Only the cost is added.",
                        "স্টকের সংখ্যা বদলায় না — এগুলো আগেই বিক্রি হয়েছে। শুধু কেনা দাম বসে।",
                    ),
                )
                PrimaryAction(
                    text = tr("Add all to stock", "সবগুলো স্টকে তুলুন"),
                    icon = R.drawable.ic_list_alt,
                    onClick = { converting.value = d.items.take(100) },
                    modifier = Modifier.fillMaxWidth().testTag("nostock_convert_all"),
                )
                // The divider goes between rows only, never above the first one.
                d.items.forEachIndexed { index, item ->
                    if (index > 0) HorizontalDivider()
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp)
                            .testTag("nostock_line"),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = item.name,
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // This builds "qty × unit price = net". When unitPrice is null the
                            // middle part is dropped, so a line with qty 2 and no unit price reads
                            // as "2 = net".
                            val price = "${PharmacyBooks.qty(item.qty)}" +
                                (item.unitPrice?.let { " × ${PharmacyBooks.taka(it.toDouble())}" } ?: "") +
                                " = ${PharmacyBooks.taka(item.net)}"
                            // A timestamp of zero or below yields null, and listOfNotNull then
                            // drops that part, so the " · " separators never double up.
                            val date = item.at.takeIf { it > 0 }
                                ?.let { InvoiceText.dateTime(it, isBangla(), false) }
                            // A blank staff value gives no label. Otherwise the string is wrapped
                            // in a NostockStaff whose other fields are empty or zero, only so that
                            // staffLabel can format it.
                            val caseworker = item.staff.takeIf { it.isNotBlank() }
                                ?.let { ShopAccounts.staffLabel(NostockStaff(it, "", 0, 0, 0.0)) }
                            val matched = item.match
                                ?.let { tr("matches ", "মেলে: ") + it.name }
                            Text(
                                text = listOfNotNull(price, date, caseworker, matched)
                                    .joinToString(" · "),
                                style = MaterialTheme.typography.bodySmall,
                                color = cs.onSurfaceVariant,
                            )
                        }
                        // Picking one line replaces any earlier pick with a single-item list.
                        SmallAction(
                            tr("Add to stock", "স্টকে তুলুন"),
                            null,
                            onClick = { converting.value = listOf(item) },
                            modifier = Modifier.heightIn(min = 48.dp).testTag("nostock_convert"),
                        )
                    }
                }
                // The button is disabled while loadingMore is true, which stops a second tap from
                // starting another load before the first finishes. The current page d and the data
                // state are passed on, so nostockPendingLoad works from what is already shown.
                if (d.more) {
                    OutlinedButton(
                        onClick = {
                            // Next page starts after the oldest line shown so far.
                            d.items.lastOrNull()?.let { last ->
                                scope.launch { nostockPendingLoad(loadingMore, last.at, d, data, errorMsg) }
                            }
                        },
                        enabled = !loadingMore.value,
                        modifier = Modifier.fillMaxWidth().testTag("nostock_more"),
                    ) {
                        Text(
                            if (loadingMore.value) tr("Loading…", "লোড হচ্ছে…") else tr("Load more", "আরও দেখুন"),
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
        }
    }
}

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
    // A pending count of zero or below counts as nothing pending, and the card keeps the plain
    // surfaceContainerLow colour.
    val hasPending = summary.pending > 0
    Card(
        modifier = Modifier.testTag(tag),
        colors = CardDefaults.cardColors(
            containerColor = if (hasPending) scheme.tertiaryContainer.copy(alpha = 0.45f)
            else scheme.surfaceContainerLow,
        ),
    ) {
        // The open flag is handed to the content composable; this function only reads it to decide
        // whether to show the dialog.
        NostockCardContent(summary, tag, hasPending, embedded, scheme, open)
    }
    if (open.value) {
        // The dialog is called with its default embedded value of false, so here it always opens
        // full screen whatever the card's own embedded flag says.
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
    // remember has no key, so data is seeded from pending only on first composition. A different
    // pending passed later is ignored.
    val data = remember { mutableStateOf(pending) }
    val err = remember { mutableStateOf<String?>(null) }
    // This counter is the effect's key. Every increment starts a fresh fetch, and the old one is
    // cancelled if it is still running.
    val reload = remember { mutableIntStateOf(0) }
    val lines = remember { mutableStateOf<List<NostockLine>?>(null) }
    val notice = remember { mutableStateOf<String?>(null) }
    val resolving = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(reload.intValue) {
        // A supplied pending skips the fetch only while the counter is 0. For example, the first
        // composition with pending set shows it as is, and after one conversion the counter is 1,
        // so the list is fetched.
        if (pending != null && reload.intValue == 0) return@LaunchedEffect
        try {
            val pendingRes = NostockApi.pending()
            data.value = pendingRes
            err.value = null
        } catch (e: Throwable) {
            // Ordinary cancellation is rethrown so the effect stops when it leaves composition or
            // its key changes. A timeout is a CancellationException too, but it is treated as a
            // failure and shown to the user.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // A failed load keeps the last data and only reports the error.
            err.value = userText(e)
        }
    }

    val scheme = MaterialTheme.colorScheme
    // The wrapper decides where the body goes: straight inline when embedded, or inside a
    // FullScreenDialog that closes through onDismiss.
    val frame: @Composable (@Composable () -> Unit) -> Unit = { body ->
        if (embedded) {
            body()
        } else {
            FullScreenDialog(onDismiss) { body() }
        }
    }
    frame {
        // The resolving flag serves as the body's loadingMore state.
        NostockPendingDialogBody(embedded, onDismiss, scope, err, notice, data, lines, scheme, resolving)
    }

    // Converts the selected lines into stock.
    val convertLines = lines.value
    // A non-null pick shows the convert dialog. Dismissing it clears the pick, which leaves the
    // list and its data untouched.
    if (convertLines != null) {
        StockConvertDialog(
            lines = convertLines,
            onDismiss = { lines.value = null },
            onDone = { added ->
                lines.value = null
                val english = "$added line(s) added to stock"
                notice.value = "${num(added)}টা লাইন স্টকে উঠেছে · $english"
                // Refresh the books, the invoices and this list.
                PharmacyBooks.refresh.intValue++
                InvoiceNav.changed.intValue++
                reload.intValue++
            },
        )
    }
}

/**
 * A label–value row. The label takes all the width left over and the value keeps its natural width
 * at the end; emphasize switches the value from SemiBold to Bold.
 */
@Composable
internal fun NsLine(label: String, value: String, emphasize: Boolean = false, tag: String? = null) {
    val scheme = MaterialTheme.colorScheme
    // The row only gets a test tag when one is given.
    val mod = if (tag != null) Modifier.testTag(tag) else Modifier
    Row(
        modifier = mod,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            label,
            modifier = Modifier.weight(1f),
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The spacer keeps an 8dp gap even when a long label fills its whole share of the row.
        Spacer(Modifier.width(8.dp))
        Text(
            value,
            fontWeight = if (emphasize) FontWeight.Bold else FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
