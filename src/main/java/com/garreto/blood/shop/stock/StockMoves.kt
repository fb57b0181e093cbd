/*
 * Shows one stock item's movement history: a head with the current stock and a mismatch warning,
 * one row per movement, and a button that loads older pages. StockMovesContent fetches the first
 * page in an effect keyed on the item id, then appends later pages using the last loaded row's
 * createdAt as the cursor. Both loads rethrow plain cancellation but turn timeouts and other
 * errors into a user message. The effect, the list and the button share remembered Compose state.
 * StockMovesDialog puts the content in a full-screen dialog under a back bar titled with the item
 * name.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.work.testTagsAsIds

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Stock movement history: each stock change with the reason it changed.
 */
@Composable
fun StockMovesContent(item: StockItem, load: suspend (Long?) -> StockMovesPage = {
    StockMovesApi.load(item.id, it)
}) {
    val scope = rememberCoroutineScope()
    val scheme = MaterialTheme.colorScheme
    // Starts as the passed item and is replaced only when the first page carries its own item, so
    // the head and every quantity text follow that loaded copy.
    var cur by remember { mutableStateOf(item) }     // item shown in the head
    // Null means the first page has not arrived and shows the loading box; an empty list means it
    // arrived with nothing or failed.
    var moves by remember { mutableStateOf<List<StockMove>?>(null) }
    var more by remember { mutableStateOf(false) }
    // Starts true so the mismatch warning stays hidden until a page says otherwise; only the first
    // load updates it.
    var ok by remember { mutableStateOf(true) }
    // True while a "Show more" load runs; it disables the button and drives the busy look of its
    // content.
    var busy by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // Passes cur's unit, perStrip and perBox to stockWords, so replacing cur changes the text of
    // the head and every row.
    fun words(d: Double) = stockWords(d, cur.unit, cur.perStrip, cur.perBox)

    // Keyed on item.id, so a different item restarts the load, while a new item object with the
    // same id does not; the null cursor asks for the first page.
    LaunchedEffect(item.id) {
        // Cancellation propagates; timeouts and other errors count as failures.
        val result = try {
            Result.success(load(null))
        } catch (e: Throwable) {
            // Without the second check a timeout would be rethrown like a cancellation, the
            // failure branch would never run and moves would stay null, leaving the loading box
            // up.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { p ->
                p.item?.let { cur = it }
                moves = p.moves
                more = p.more
                ok = p.ok
            }
            .onFailure {
                errorMsg = it.userText()
                // Setting an empty list ends the loading state, so the empty note shows under the
                // error.
                moves = emptyList()
            }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("moves_list"),
        contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        item(key = "head") {
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // What's in the shop right now, in plain words.
                Text(
                    tr("Stock now: ", "এখন স্টক: ") +
                        (cur.qty?.let { words(it.toDouble()) } ?: tr("not counted", "গোনা নেই")),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                if (!ok) {
                    // Stock doesn't match the book; counting corrects it.
                    Text(
                        tr(
                            "Doesn't match the book — count it to correct",
                            "খাতার সাথে মিলছে না — গুনে ঠিক করুন",
                        ),
                        modifier = Modifier.testTag("moves_mismatch"),
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                        color = scheme.error,
                    )
                }
                // Holds the message from either the first load or a later page load.
                ErrorText(errorMsg)
            }
        }
        val list = moves
        when {
            // The three branches follow the meaning of moves: null, loaded but empty, or rows.
            list == null -> item(key = "load") { LoadingBox() }
            list.isEmpty() -> item(key = "empty") {
                SmallNote(tr("No movements yet", "এখনো কোনো চলাচল নেই"))
            }
            else -> {
                // Keys are "m" followed by the id and createdAt; they must stay unique, which the
                // id check on append helps keep.
                items(list, key = { "m${it.id}${it.createdAt}" }) { mv ->
                    Column(
                        modifier = Modifier.fillMaxWidth().testTag("move_row"),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                StockMovesApi.kindText(mv.kind),
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.bodyLarge,
                                fontWeight = FontWeight.SemiBold,
                            )
                            Text(
                                (if (mv.delta >= 0) "+" else "") + words(mv.delta),
                                style = MaterialTheme.typography.bodyLarge,
                                fontWeight = FontWeight.SemiBold,
                                // Decrease uses the error tone
                                color = if (mv.delta < 0) scheme.error else scheme.primary,
                            )
                        }
                        // Reason and free note.
                        val why = listOfNotNull(
                            mv.reason?.takeIf { it.isNotBlank() }?.let { ShopStock.reasonText(it) },
                            mv.note?.takeIf { it.isNotBlank() },
                        ).joinToString(" — ")
                        // Blank reasons and notes are dropped before joining, so with neither the
                        // line is skipped, and with both it reads "reason — note".
                        if (why.isNotBlank()) {
                            Text(why, style = MaterialTheme.typography.bodySmall)
                        }
                        val after = mv.after?.let { tr("after: ", "পরে: ") + words(it.toDouble()) }
                        // Date (falls back to createdAt) as local date-time,
                        // plus a desk marker when a device id is set.
                        val whenTick = (mv.at.takeIf { it > 0L } ?: mv.createdAt)
                            .takeIf { it > 0L }
                        // When both at and createdAt are zero or less, whenTick is null and the
                        // date is left out of the meta line.
                        val whenTxt = whenTick?.let {
                            InvoiceText.dateTime(it, isBangla())
                        }
                        // Only a fixed marker is shown; the device id itself never appears.
                        val device = mv.deviceId.takeIf { it.isNotBlank() }?.let {
                            tr("Desk", "ডেস্ক")
                        }
                        // Parts that are null are skipped, so the line can be empty while its Text
                        // is still placed.
                        val meta = listOfNotNull(after, whenTxt, device).joinToString(" · ")
                        Text(
                            meta,
                            style = MaterialTheme.typography.bodySmall,
                            color = scheme.onSurfaceVariant,
                        )
                        HorizontalDivider(Modifier.padding(top = 4.dp))
                    }
                }
                if (more) {
                    // The button exists only while the last page reported more; an empty list
                    // gives no cursor, so a click then launches nothing.
                    item(key = "more") {
                        OutlinedButton(
                            onClick = {
                                val oldest = list.lastOrNull()?.createdAt
                                if (oldest != null) scope.launch {
                                    busy = true
                                    // Cancellation propagates; timeouts and other errors count as failures.
                                    val result = try {
                                        // The cursor is the createdAt of the last row in the list
                                        // captured when the button was clicked.
                                        Result.success(load(oldest))
                                    } catch (e: Throwable) {
                                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                        Result.failure(e)
                                    }
                                    // Only moves whose id is not already shown are appended, so
                                    // overlap at the cursor is not repeated: with ids 1 to 20
                                    // shown, a page of 20 to 29 adds 21 to 29.
                                    result
                                        .onSuccess { p ->
                                            moves = list + p.moves.filterNot { nm ->
                                                list.any { it.id == nm.id }
                                            }
                                            // Later pages update only the rows and the more flag;
                                            // ok and the head item keep their values from the
                                            // first page.
                                            more = p.more
                                        }
                                        .onFailure { errorMsg = it.userText() }
                                    // Reset after both success and failure so the button is
                                    // enabled again.
                                    busy = false
                                }
                            },
                            enabled = !busy,
                            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)
                                .testTag("moves_more"),
                        ) {
                            ButtonContent(busy, tr("Show more", "আরও দেখুন"), null)
                        }
                    }
                }
            }
        }
    }
}

/** Full-screen dialog showing an item's stock movements. */
@Composable
fun StockMovesDialog(item: StockItem, onDismiss: () -> Unit) {
    // Closing the dialog and the back action in the top bar both call the same onDismiss.
    FullScreenDialog(onDismiss) {
        Column(
            modifier = Modifier.fillMaxSize().testTagsAsIds(),
            verticalArrangement = Arrangement.Top,
        ) {
            BackTopBar(tr("Movements", "চলাচল") + " · " + item.name, onDismiss)
            // Uses the default loader, which asks StockMovesApi for this item's id and the given
            // cursor.
            StockMovesContent(item)
        }
    }
}
