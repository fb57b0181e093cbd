/*
 * Shows stock lots in four Compose views: a card of expiring and expired lots with a write-off
 * button, an item's lots with a month field to fix each expiry, a dialog that sends part of an
 * item to another shop, and a list of recent transfers. The first three views take their server
 * work as suspend lambdas that default to StockLots calls, so other code can swap them out. They
 * keep remembered state and run that work in rememberCoroutineScope. A failure becomes a userText
 * message shown by ErrorText, while cancellation is rethrown.
 */
package com.garreto.blood.shop.stock

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.pharmacy.PharmacyBooks
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** The expiring/expired lots card. With an [initial] list it shows that list until a reload. */
@Composable
fun ExpiryListCard(
    initial: List<ExpiryLot>? = null,
    load: suspend () -> List<ExpiryLot> = { StockLots.expiry() },
    writeOff: suspend (ExpiryLot) -> Unit = { StockLots.writeOff(it) },
    onChanged: () -> Unit = {},
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val cs = MaterialTheme.colorScheme
    // A null list means nothing has loaded yet and shows the loading text. An initial list fills
    // it at once.
    var list by remember { mutableStateOf(initial) }
    // This counter keys the LaunchedEffect below, so any change to it runs the load again.
    var reload by remember { mutableIntStateOf(0) }
    // Holds the id of the lot being written off. While it is non-null, every write-off button is
    // disabled, so only one write-off runs at a time.
    var busyId by remember { mutableStateOf<String?>(null) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(reload) {
        // With an initial list, the first run at reload 0 skips the load so that list stays shown.
        // Without one, the load runs on first composition.
        if (initial != null && reload == 0) return@LaunchedEffect
        val result = try {
            Result.success(load())
        } catch (e: Throwable) {
            // A timeout is reported as an error; only a real cancellation propagates.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess {
            list = it
            errorMsg = null
        }
        result.onFailure {
            errorMsg = it.userText()
            // If a load fails before anything has loaded, an empty list ends the loading text. If
            // an earlier list exists, it stays and the error shows below it.
            if (list == null) list = emptyList()
        }
    }
    // The value is copied to a local so the null and empty checks below can smart-cast it.
    val shown = list
    Column(Modifier.testTag("expiry_list"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(LotText.expTitle(), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        when {
            shown == null -> Text(tr("Loading…", "আনা হচ্ছে…"))
            shown.isEmpty() -> SmallNote(LotText.expNone())
            else -> {
                // Total value of the already-expired lots only.
                val expiredValue = shown.filter { it.expired }.sumOf { it.value ?: 0.0 }
                // A lot with a null value counts as 0. For example, expired lots worth 120.5 and
                // null give 120.5. The total line is hidden when the sum is 0.
                if (expiredValue > 0.0) {
                    Text(LotText.expiredTotal(PharmacyBooks.taka(PharmacyBooks.r2(expiredValue))),
                        color = cs.error, style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.SemiBold)
                }
                shown.forEach { ex ->
                    Surface(
                        modifier = Modifier.fillMaxWidth().testTag("expiry_lot"),
                        shape = RoundedCornerShape(12.dp),
                        color = cs.surfaceContainerLow,
                    ) {
                        Row(Modifier.fillMaxWidth().padding(10.dp),
                            verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(ex.name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                                Text("${ex.words} · ${ShopStock.expiryText(ex.expiry)}",
                                    color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                            }
                            // Only expired lots get a write-off button. Other lots show their days
                            // left.
                            if (ex.expired) {
                                TextButton({
                                    // These are set before the coroutine starts, so all buttons
                                    // disable in the same click.
                                    busyId = ex.lotId
                                    errorMsg = null
                                    scope.launch {
                                        try {
                                            writeOff(ex)
                                            // Removes the lot from the local list instead of
                                            // reloading. minus drops the first element equal to
                                            // ex.
                                            list = list?.minus(ex)
                                            Toast.makeText(context, LotText.writtenOff(), Toast.LENGTH_SHORT).show()
                                            onChanged()
                                        } catch (e: Throwable) {
                                            // Any other failure keeps the lot in the list and
                                            // shows the message.
                                            if (e is CancellationException) throw e
                                            errorMsg = e.userText()
                                        } finally {
                                            // Runs on success, failure and cancellation, so the
                                            // buttons always come back.
                                            busyId = null
                                        }
                                    }
                                }, enabled = busyId == null) {
                                    Text(LotText.writeOff(), color = cs.error)
                                }
                            } else {
                                Text(LotText.daysLeft(ex.expDays), color = cs.primary,
                                    style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }
        ErrorText(errorMsg)
    }
}

/** An item's lots with a month field per lot to fix its expiry. Shows nothing for an item without lots. */
@Composable
fun ItemLotsSection(
    item: StockItem,
    onFix: suspend (String, String?) -> List<StockLot> = { lotId, month -> StockLots.lotSave(item.id, lotId, month).lots },
) {
    val scope = rememberCoroutineScope()
    // Keyed by item.id, so a different item starts from its own lots. A new item object with the
    // same id keeps the local copy.
    var lots by remember(item.id) { mutableStateOf(item.lots) }
    // Holds the id of the lot whose month is being saved, or null when no save is running.
    var saving by remember { mutableStateOf<String?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    // This return comes after every remember call, so the state slots are the same on each
    // composition.
    if (lots.isEmpty()) return
    Column(Modifier.testTag("item_lots"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(LotText.lots(), style = MaterialTheme.typography.labelLarge)
        SmallNote(LotText.lotHint())
        for (lot in lots) {
            Text(StockLots.lotLine(lot, item), Modifier.testTag("item_lot"),
                color = if (lot.expired) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium)
            MonthYearField(lot.expiry, { month ->
                // One save at a time, and only for a changed month.
                if (saving == null && month != lot.expiry) {
                    scope.launch {
                        saving = lot.id
                        err = null
                        try {
                            // The returned list replaces all the lots, so any line the save
                            // changed is redrawn, not only this lot's.
                            lots = onFix(lot.id, month)
                        } catch (e: Throwable) {
                            if (e is CancellationException) throw e
                            err = e.userText()
                        } finally {
                            saving = null
                        }
                    }
                }
            }, LotText.fixMonth(), "item_lot_month")
        }
        ErrorText(err)
    }
}

/** Sends part of an item's stock to another shop: the transfer form (StockTransferContent) and its send (StockTransferConfirm). */
@Composable
fun StockTransferDialog(
    item: StockItem,
    shops: List<OtherShop>,
    onDismiss: () -> Unit,
    onDone: () -> Unit,
    send: suspend (String, Double, String) -> Unit = { shopId, qty, unit -> StockLots.transfer(item.id, shopId, qty, unit) },
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A shop is preselected only when exactly one exists. Otherwise it stays null, which keeps
    // Send disabled until a shop is picked.
    val toShop = remember { mutableStateOf(shops.singleOrNull()?.id) }
    val qtyText = remember { mutableStateOf("") }
    val unit = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    val qty = ShopStock.readNum(qtyText.value)
    // per is the number of base units in the chosen unit. If perOf returns null, it falls back to
    // 1.
    val per = perOf(unit.value, item.unit, item.perStrip, item.perBox) ?: 1
    // The typed amount in the item's base unit, rounded to 2 decimals.
    val base = qty?.takeIf { !it.isNaN() }?.let { Math.round(it * per * 100) / 100.0 }
    // The limit applies only when the item's qty is known. A null qty never marks an amount as too
    // much.
    val tooMuch = base != null && item.qty.let { it != null && base > it }
    // Sending needs a chosen shop and a positive base amount that is not too much.
    val canSend = toShop.value != null && base != null && base > 0.0 && !tooMuch
    // Dismissing is ignored while a send is running.
    FormDialog(LotText.sendTitle(item.name), { if (!busy.value) onDismiss() },
        { StockTransferContent(item, shops, tooMuch, toShop, qtyText, unit, err) },
        {
            // StockTransferConfirm builds this button's click action from the typed qty and the
            // shared state holders, including busy and err.
            TextButton(StockTransferConfirm(qty, scope, busy, err, unit, send, toShop, context, shops, onDone, item),
                Modifier.heightIn(min = 48.dp), enabled = canSend && !busy.value) {
                Text(LotText.send())
            }
        },
        {
            // Cancel is disabled during a send, the same as dismissing the dialog.
            TextButton(onDismiss, Modifier.heightIn(min = 48.dp), enabled = !busy.value) {
                Text(LotText.cancel())
            }
        })
}

/** The latest transfers to and from other shops (at most 50 rows). */
@Composable
fun TransfersCard(list: List<ShopTransfer>, items: List<StockItem>) {
    // Nothing is drawn when there are no transfers.
    if (list.isEmpty()) return
    val cs = MaterialTheme.colorScheme
    // Maps item id to item to get each transfer's units. A transfer whose item is missing gets an
    // empty unit and null pack sizes.
    val byId = items.associateBy { it.id }
    Column(Modifier.testTag("transfers"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(LotText.transfers(), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        // Only the first 50 transfers are shown, in the order given.
        list.take(50).forEach { t ->
            val item = byId[t.itemId]
            Row(Modifier.fillMaxWidth().testTag("transfer_row"), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(t.name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                    // Only dir "out" reads as sent. Any other value reads as received.
                    Text((if (t.dir == "out") LotText.sentTo(t.otherName) else LotText.cameFrom(t.otherName)) +
                        " · " + ShopStock.dateText(t.at),
                        color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
                // The sign and colour follow the same "out" test: outgoing amounts show a minus
                // sign in the error colour, and all others show plus in the primary colour.
                Text((if (t.dir == "out") "\u2212" else "+") +
                    stockWords(t.qty, item?.unit ?: "", item?.perStrip, item?.perBox),
                    color = if (t.dir == "out") cs.error else cs.primary,
                    style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
