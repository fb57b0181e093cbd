/*
 * A full-screen dialog that links sale lines sold without stock to shop products, and optionally
 * takes them off the shelf count. On entry it loads the product list, unless one is passed in. It
 * then builds one editable ConvertRow per line, held in Compose state. The user can relink each
 * row, enter a buying price where NostockApi asks for one, and tick the shelf box. The submit
 * button turns the rows into NostockApi.Target values and sends them in a single toStock call.
 * While that call runs, busy stops the dialog from closing; a success bumps PharmacyBooks.refresh
 * and passes the returned count to onDone.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Checkbox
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
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.pharmacy.PharmacyBooks
import com.garreto.blood.shop.sale.CounterSale
import com.garreto.blood.shop.sale.PosItemPicker
import com.garreto.blood.shop.sale.ShopItemLite
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.work.PrimaryAction
import com.garreto.blood.work.testTagsAsIds

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

import java.util.concurrent.CancellationException

/**
 * Shows one row per entry of lines. When initialItems is non-null it is used as the product list
 * and no fetch is made. onDone receives the Int returned by NostockApi.toStock after a successful
 * submit, and onDismiss is only called when no submit is in flight.
 */
@Composable
fun StockConvertDialog(
    lines: List<NostockLine>,
    onDismiss: () -> Unit,
    initialItems: List<ShopItemLite>? = null,
    onDone: (Int) -> Unit,
) {
    // This scope belongs to the dialog's composition, so the submit coroutine launched from it is
    // cancelled if the dialog leaves the screen.
    val scope = rememberCoroutineScope()
    val scheme = MaterialTheme.colorScheme
    // Holds the product list offered by the picker; it stays null until the fetch finishes, and
    // the picker reads it through orEmpty.
    var items by remember { mutableStateOf(initialItems) }
    // A null value means the rows are not built yet; the body shows a loading box and the submit
    // stays disabled until then.
    var rows by remember { mutableStateOf<List<ConvertRow>?>(null) }
    // True only while toStock is running; close() ignores dismiss requests during that time.
    var busy by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }

    // The Unit key runs this block once per entry into composition, so later changes to lines or
    // initialItems do not rebuild the rows.
    LaunchedEffect(Unit) {
        // Cancellation is passed on; any other failure, a timeout too, is shown and leaves rows null.
        val loaded = initialItems ?: try {
            CounterSale.items()
        } catch (e: Throwable) {
            // TimeoutCancellationException is itself a CancellationException, so without the
            // second test a timeout would be rethrown silently instead of shown.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg = e.userText()
            return@LaunchedEffect
        }
        // items is set before rows, so the picker already has the list when the rows first draw.
        items = loaded
        rows = lines.map { line ->
            val match = line.match ?: loaded.firstOrNull { it.name.equals(line.name.trim(), ignoreCase = true) }
            // newName starts as the untrimmed line name, and the cost field is prefilled from the
            // matched item's cost.
            ConvertRow(
                line = line,
                item = match,
                newName = line.name,
                cost = ShopStock.numStr(match?.cost),
            )
        }
    }

    // Both the back button and the dialog's own dismiss go through here, so neither can close the
    // dialog mid-submit.
    fun close() { if (!busy) onDismiss() }

    FullScreenDialog(::close) {
        Column(Modifier.fillMaxSize().testTagsAsIds()) {
            BackTopBar(
                title = tr("Add to stock", "\u09b8\u09cd\u099f\u0995\u09c7 \u09a4\u09c1\u09b2\u09c1\u09a8"),
                onBack = ::close,
            )
            // weight(1f) makes the scrolling body take only the height left over, which keeps the
            // bottom button row on screen however many rows there are.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                SmallNote(tr(
                    "These were sold without stock. Link each to a product so its buying price and profit count. The stock count does not change, unless you tick \"Went from the shelf\".",
                    "\u098f\u0997\u09c1\u09b2\u09cb \u09b8\u09cd\u099f\u0995 \u099b\u09be\u09a1\u09bc\u09be \u09ac\u09bf\u0995\u09cd\u09b0\u09bf \u09b9\u09af\u09bc\u09c7\u099b\u09bf\u09b2\u0964 \u09aa\u09cd\u09b0\u09a4\u09bf\u099f\u09be \u098f\u0995\u099f\u09be \u09aa\u09a3\u09cd\u09af\u09c7\u09b0 \u09b8\u09be\u09a5\u09c7 \u099c\u09c1\u09a1\u09bc\u09c7 \u09a6\u09bf\u09a8 \u2014 \u0995\u09c7\u09a8\u09be \u09a6\u09be\u09ae \u0986\u09b0 \u09b2\u09be\u09ad \u09b9\u09bf\u09b8\u09be\u09ac\u09c7 \u0986\u09b8\u09ac\u09c7\u0964 \u09b8\u09cd\u099f\u0995\u09c7\u09b0 \u09b8\u0982\u0996\u09cd\u09af\u09be \u09ac\u09a6\u09b2\u09be\u09ac\u09c7 \u09a8\u09be, \"\u09a4\u09be\u0995 \u09a5\u09c7\u0995\u09c7 \u0997\u09c7\u099b\u09c7\" \u099f\u09bf\u0995 \u09a6\u09bf\u09b2\u09c7 \u0995\u09ae\u09ac\u09c7\u0964",
                ))
                // Snapshotting rows here lets each set() below replace an index of the same list
                // this pass drew.
                val current = rows
                // Rows stay null until the effect above builds them, so the loading box shows
                // during the first load, and stays if the item fetch failed.
                if (current == null) { LoadingBox() } else {
                    current.forEachIndexed { index, row ->
                        fun set(changed: ConvertRow) {
                            // Each edit builds a new list with one entry swapped, so the state
                            // assignment sees a changed value and the screen recomposes.
                            rows = current.toMutableList().also { it[index] = changed }
                        }
                        HorizontalDivider()
                        Column(
                            Modifier.fillMaxWidth().testTag("convert_line"),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Reads like "Name ×2 box": the pack word is added only when pack
                                // is not blank.
                                Text(
                                    row.line.name + " ×" + PharmacyBooks.qty(row.line.qty) +
                                        if (row.line.pack.isNotBlank())
                                            " " + packWord(row.line.pack, "", null) else "",
                                    Modifier.weight(1f),
                                    fontWeight = FontWeight.SemiBold,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 2,
                                    style = MaterialTheme.typography.bodyLarge,
                                )
                                Text(
                                    PharmacyBooks.taka(row.line.net),
                                    style = MaterialTheme.typography.bodyLarge,
                                )
                            }
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Shows the linked product's name, or "new — " plus newName when
                                // no product is linked. The tertiary colour marks the new-product
                                // case.
                                Text(
                                    tr("Product: ", "\u09aa\u09a3\u09cd\u09af: ") + (row.item?.name
                                        ?: (tr("new — ", "\u09a8\u09a4\u09c1\u09a8 \u2014 ") + row.newName)),
                                    Modifier.weight(1f),
                                    color = if (row.item == null) scheme.tertiary else scheme.onSurface,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                // The same button both opens and closes the picker for this row
                                // only.
                                TextButton(
                                    { set(row.copy(picking = !row.picking)) },
                                    Modifier.heightIn(min = 48.dp).testTag("convert_change"),
                                ) { Text(tr("Change", "পরিবর্তন")) }
                            }
                            if (row.picking) {
                                // Picking an existing product copies its cost into the field.
                                // Choosing a new name clears both the product and the cost. Both
                                // paths reset shelf, since whether the box may show depends on the
                                // product chosen.
                                PosItemPicker(
                                    items = items.orEmpty(),
                                    onPick = {
                                        set(row.copy(
                                            item = it,
                                            cost = ShopStock.numStr(it.cost),
                                            picking = false,
                                            shelf = false,
                                        ))
                                    },
                                    onNew = {
                                        set(row.copy(
                                            item = null,
                                            newName = it,
                                            cost = "",
                                            picking = false,
                                            shelf = false,
                                        ))
                                    },
                                    tag = "convert",
                                    freeLineLabel = tr("New product with this name",
                                        "\u098f\u0987 \u09a8\u09be\u09ae\u09c7 \u09a8\u09a4\u09c1\u09a8 \u09aa\u09a3\u09cd\u09af"),
                                )
                            }
                            // The price field appears only when NostockApi.needsCost says so. When
                            // costRequired also holds, the label gains an asterisk and the field
                            // must be filled before submit is enabled.
                            if (NostockApi.needsCost(row.line, row.item)) {
                                val hard = NostockApi.costRequired(row.item)
                                NumField(
                                    row.cost,
                                    { set(row.copy(cost = it)) },
                                    tr("Buying price (each)", "\u0995\u09c7\u09a8\u09be \u09a6\u09be\u09ae (\u09aa\u09cd\u09b0\u09a4\u09bf\u099f\u09be)") +
                                        if (hard) " *" else "",
                                    "convert_cost",
                                    decimals = 4,
                                )
                                // The sold-versus-list-price note shows only for a linked product
                                // with both prices known, and only when the cost is optional.
                                val sold = row.line.unitPrice
                                val list = row.item?.price
                                if (row.item != null && sold != null && list != null && !hard) {
                                    SmallNote(
                                        tr("Sold at ", "\u09ac\u09bf\u0995\u09cd\u09b0\u09bf \u09b9\u09af\u09bc\u09c7\u099b\u09c7 ") +
                                            PharmacyBooks.taka(sold) +
                                            tr(", list price ", ", \u09a4\u09be\u09b2\u09bf\u0995\u09be\u09b0 \u09a6\u09be\u09ae ") +
                                            PharmacyBooks.taka(list),
                                    )
                                }
                            }
                            // The whole row is the toggle target, at least 48dp tall, and carries
                            // the checkbox role. For that reason the Checkbox itself takes no
                            // click handler.
                            if (NostockApi.canShelf(row.item)) {
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .heightIn(min = 48.dp)
                                        .toggleable(
                                            value = row.shelf,
                                            role = Role.Checkbox,
                                            onValueChange = {
                                                set(row.copy(shelf = it))
                                            },
                                        )
                                        .testTag("convert_shelf"),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Checkbox(checked = row.shelf, onCheckedChange = null)
                                    Column(Modifier.padding(start = 8.dp)) {
                                        Text(
                                            tr("Went from the shelf", "\u09a4\u09be\u0995 \u09a5\u09c7\u0995\u09c7 \u0997\u09c7\u099b\u09c7"),
                                            style = MaterialTheme.typography.bodyMedium,
                                        )
                                        // Shows the product's current quantity through words(), so
                                        // the user sees what the count is before it is reduced.
                                        Text(
                                            tr("Ticked: it comes off the stock",
                                                "\u099f\u09bf\u0995 \u09a6\u09bf\u09b2\u09c7 \u09b8\u09cd\u099f\u0995 \u09a5\u09c7\u0995\u09c7 \u0995\u09ae\u09ac\u09c7") +
                                                " (" + tr("now ", "\u098f\u0996\u09a8 ") +
                                                row.item?.words(row.item.qty) + ")",
                                            color = scheme.onSurfaceVariant,
                                            style = MaterialTheme.typography.bodySmall,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                // Shows either the load failure or the last submit failure; a new submit clears it
                // first.
                ErrorText(errorMsg)
            }
            // This is rebuilt on every recomposition from the current rows. A NaN from readNum
            // becomes a null cost, and the check below rejects that row, so no NaN reaches toStock
            // through an enabled button.
            val targets = rows?.map {
                NostockApi.Target(
                    line = it.line,
                    item = it.item,
                    newName = it.newName,
                    cost = ShopStock.readNum(it.cost)?.let { n ->
                        if (n.isNaN()) null else n
                    },
                    shelf = it.shelf,
                )
            }
            // Every row needs a readable cost, a cost where one is required,
            // and either a product or a new name.
            val filledOk = rows?.all { row ->
                val n = ShopStock.readNum(row.cost)
                (n == null || !n.isNaN()) &&
                    (!NostockApi.costRequired(row.item) || n != null) &&
                    (row.item != null || row.newName.isNotBlank())
            } == true
            // This row sits outside the scrolling column, so Cancel and submit stay fixed at the
            // bottom.
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cancel is disabled while busy, matching the guard in close().
                TextButton({ close() }, enabled = !busy) { Text(tr("Cancel", "বাতিল")) }
                // The button gets busy and filledOk; filledOk is false while rows are null,
                // because the null-safe all() yields null rather than true.
                PrimaryAction(
                    tr("Add to stock", "\u09b8\u09cd\u099f\u0995\u09c7 \u09a4\u09c1\u09b2\u09c1\u09a8"), R.drawable.ic_check_circle,
                    {
                        // When rows are not built, targets is null and a press does nothing.
                        targets?.let { t ->
                            scope.launch {
                                // busy is set before the network call, so a dismiss that arrives
                                // during the call is ignored.
                                busy = true
                                errorMsg = null
                                // Cancellation is passed on; any other failure, a timeout too, is shown.
                                val result = try {
                                    // The Int that toStock returns is what onDone receives.
                                    Result.success(NostockApi.toStock(t))
                                } catch (e: Throwable) {
                                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                    Result.failure(e)
                                }
                                result
                                    .onSuccess {
                                        // The shared PharmacyBooks.refresh counter is bumped
                                        // before onDone, so anything keyed on it sees a change.
                                        PharmacyBooks.refresh.intValue++
                                        onDone(it)
                                    }
                                    .onFailure {
                                        // A ServerError with code "cost_required" gets a message
                                        // asking for the buying price of new products. Every other
                                        // failure uses its userText().
                                        errorMsg = if (it is ServerError && it.code == "cost_required")
                                            tr("Write the buying price for the new products.",
                                                "\u09a8\u09a4\u09c1\u09a8 \u09aa\u09a3\u09cd\u09af\u09c7\u09b0 \u0995\u09c7\u09a8\u09be \u09a6\u09be\u09ae \u09b2\u09bf\u0996\u09c1\u09a8\u0964")
                                        else it.userText()
                                    }
                                // This runs after both the success and the failure branch, and
                                // after onDone. It is skipped only when a cancellation was
                                // rethrown above.
                                busy = false
                            }
                        }
                    },
                    Modifier.testTag("convert_submit"),
                    busy,
                    filledOk,
                )
            }
        }
    }
}
