/*
 * Draws the header item of the stock list: an add button and barcode scan that depend on the
 * "prices" right, a search field, one chip per stock filter, any error, a flags card and a product
 * count. It owns no state of its own and only writes the MutableState holders the caller passes
 * in. The caller supplies both all and shown, so this header never filters anything itself.
 * Dismissing a flag runs flagSeen in scope and marks that flag busy until the call ends.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.shop.barcode.ProductBarcode
import com.garreto.blood.shop.barcode.ScanBarcodeButton
import com.garreto.blood.work.PrimaryAction
import com.garreto.blood.work.StaffSession

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The list's filters: every product, low, expiring, not in stock. */
private val filterChips = listOf(
    Triple(StockFilter.ALL, "All", "সব"),
    Triple(StockFilter.LOW, "Low", "কম"),
    Triple(StockFilter.EXP, "Expiring", "মেয়াদ শেষের পথে"),
    Triple(StockFilter.OUT, "Not in stock", "স্টকে নেই"),
)

/** The items card plus its header buttons, search and scan, filter chips, flags and count. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun LazyItemScope.PharmacyStockItemsHeader(
    scope: CoroutineScope,
    flagSeen: suspend (StockFlag) -> Unit,
    all: List<StockItem>?,
    shown: List<StockItem>,
    scheme: ColorScheme,
    adding: MutableState<Boolean>,
    query: MutableState<String>,
    editing: MutableState<Pair<StockDraft, StockItem?>?>,
    filter: MutableState<StockFilter>,
    errorMsg: MutableState<String?>,
    flags: MutableState<List<StockFlag>>,
    busyId: MutableState<String?>,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Only staff with the "prices" right see this button, and it only sets adding, so the form
        // itself belongs to the caller.
        if (StaffSession.can("prices")) {
            PrimaryAction(
                tr("Add a product", "পণ্য যোগ করুন"),
                R.drawable.ic_add,
                { adding.value = true },
                Modifier.fillMaxWidth().testTag("stock_add"),
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedTextField(
                query.value,
                // Cap the typed query.
                { query.value = it.take(40) },
                Modifier.weight(1f).testTag("stock_find"),
                label = { Text(tr("Search", "খুঁজুন")) },
                leadingIcon = { Icon(painterResource(R.drawable.ic_search), contentDescription = null) },
                singleLine = true,
            )
            // A scanned code opens the product for editing, or only filters the list without price rights.
            ScanBarcodeButton({ code ->
                val match = if (all != null) ProductBarcode.find(all, code) { it.code } else null
                // match is null while all is still null or when no item's code equals the scan.
                // With price rights, a match opens draftOf(match) paired with that item. No match
                // opens an empty-named draft carrying the scanned code, paired with null instead
                // of an item.
                if (StaffSession.can("prices")) {
                    editing.value = if (match != null) draftOf(match) to match else StockDraft(name = "", code = code) to null
                } else {
                    // Without price rights, a match puts its name in the search, and an unmatched
                    // code clears the search.
                    query.value = match?.name ?: ""
                }
            })
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // A chip is selected when filter equals its StockFilter, and its test tag is the
            // lowercased enum name, so EXP gets "stock_filter_exp".
            filterChips.forEach { (code, en, bn) ->
                FilterChip(filter.value == code, { filter.value = code }, { Text(tr(en, bn)) }, Modifier.testTag("stock_filter_" + code.name.lowercase()))
            }
        }
        ErrorText(errorMsg.value)
        // Low/out-of-stock and expiry flags.
        if (flags.value.isNotEmpty()) {
            // busyId is handed to the card so it can show which flag is being dismissed.
            StockFlagsCard(flags.value, busyId.value) { f ->
                scope.launch {
                    // busyId is set before flagSeen suspends. The flag leaves the list only after
                    // flagSeen returns, and a thrown exception keeps it there and shows its
                    // message.
                    busyId.value = f.id
                    try {
                        flagSeen(f)
                        flags.value = flags.value - f
                    } catch (e: Exception) {
                        errorMsg.value = e.message
                    } finally {
                        // busyId is cleared on both success and failure, so the card never stays
                        // stuck on a busy flag.
                        busyId.value = null
                    }
                }
            }
        }
        // The count appears only once all has loaded. The suffix appears only when the filtered
        // size differs, so 120 items with 8 shown reads "120 products · 8 shown".
        if (all != null) Text(
            tr("${all.size} products", "${num(all.size)}টা পণ্য") + if (shown.size != all.size) tr(" · ${shown.size} shown", " · দেখাচ্ছে ${num(shown.size)}টা") else "",
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
