/*
 * Builds the parts of the purchase form that sit inside lazy lists, all reading and writing state
 * the caller owns. The PurchaseItemContent extension lays out date chips, a supplier field with
 * suggestion chips and, when money is true, the cash/due chips plus a paid-now field. The class of
 * the same name, invoked like a composable, shows the product search: typed text filters the
 * loaded stock, and tapping a match or the "+ name" row appends a purchase line through
 * BuyMath.add. A scanned barcode appends through BuyMath.scanned. Each of these paths then clears
 * the query. purchaseItems emits one PurchaseRow per purchase and routes its delete action into a
 * shared deleting holder.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.ui.Alignment
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.shop.barcode.BarcodeText
import com.garreto.blood.shop.barcode.ProductBarcode
import com.garreto.blood.shop.barcode.ScanBarcodeButton
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember

/** Date / supplier / paid-now column of the purchase form. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun LazyItemScope.PurchaseItemContent(
    money: Boolean,
    today: String,
    yesterday: String,
    dayDelegate: MutableState<String>,
    pickingDelegate: MutableState<Boolean>,
    supplierDelegate: MutableState<String>,
    supplierErrDelegate: MutableState<String?>,
    suppliersDelegate: MutableState<List<String>>,
    keepDueDelegate: MutableState<Boolean>,
    paidNowDelegate: MutableState<String>,
) {
    // Each local is a delegate over a caller-owned holder, so the assignments in the click lambdas
    // below change form state the parent can read after this composable returns.
    var day by dayDelegate
    var picking by pickingDelegate
    var supplier by supplierDelegate
    var supplierErr by supplierErrDelegate
    val suppliers by suppliersDelegate
    val keepDue by keepDueDelegate
    var paidNow by paidNowDelegate
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(tr("Date", "তারিখ"), style = MaterialTheme.typography.labelLarge)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Selected only while day equals today; choosing it also sets picking to false, and
            // the yesterday chip does the same with its own date.
            FilterChip(
                selected = day == today,
                onClick = {
                    day = today
                    picking = false
                },
                label = { Text(tr("Today", "আজ"), style = MaterialTheme.typography.labelMedium) },
            )
            FilterChip(
                selected = day == yesterday,
                onClick = {
                    day = yesterday
                    picking = false
                },
                label = { Text(tr("Yesterday", "গতকাল"), style = MaterialTheme.typography.labelMedium) },
            )
            // Selected for any date other than today or yesterday and labelled with that date.
            // Tapping it only sets picking to true and does not change day itself.
            FilterChip(
                selected = day != today && day != yesterday,
                onClick = { picking = true },
                label = { Text(day, style = MaterialTheme.typography.labelMedium) },
            )
        }

        // Input is cut to 80 characters, and every edit clears supplierErr so the error text and
        // the field's error state disappear as soon as the user types.
        OutlinedTextField(
            value = supplier,
            onValueChange = {
                supplier = it.take(80)
                supplierErr = null
            },
            label = { Text(PurchaseText.supplier()) },
            isError = supplierErr != null,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("buy_supplier"),
        )
        ErrorText(supplierErr)
        // Suggestions appear only when the list has names. Tapping one replaces the whole supplier
        // text with that name and clears the error, just as typing does.
        if (suppliers.isNotEmpty()) {
            FlowRow(
                modifier = Modifier.testTag("buy_suppliers"),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                suppliers.forEach { name ->
                    SuggestionChip(onClick = {
                        supplier = name
                        supplierErr = null
                    }, label = { Text(name, maxLines = 1) })
                }
            }
        }

        // With money false the whole payment choice is hidden. Otherwise the paid-now field
        // appears only while keepDue is true, meaning a due purchase.
        if (money) {
            FlowRow(
                modifier = Modifier.testTag("buy_paid_choice"),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                PurchaseFilterChips(keepDueDelegate, supplierErrDelegate)
            }
            if (keepDue) {
                NumField(paidNow, { paidNow = it }, PurchaseText.paidNow(), "buy_paid_now")
            }
        }
    }
}

/**
 * Product search and picker for the purchase form. It keeps references to the query, the loaded
 * stock (null until loaded) and the current lines, and changes them only by assigning new values
 * to these holders.
 */
internal class PurchaseItemContent(
    private val cs: ColorScheme,
    private val context: Context,
    private val q: MutableState<String>,
    private val items: MutableState<List<StockItem>?>,
    private val lines: MutableState<List<BuyLine>>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The query is cut to 60 characters, and the field takes the row's remaining width
                // beside the scan button.
                OutlinedTextField(
                    value = q.value,
                    onValueChange = { q.value = it.take(60) },
                    modifier = Modifier
                        .weight(1f)
                        .testTag("buy_search"),
                    label = { Text(tr("Product", "\u09aa\u09a3\u09cd\u09af")) },
                    leadingIcon = { Icon(imageVector = Icons.Filled.Search, contentDescription = null) },
                    singleLine = true
                )
                // The scanned code is matched against each stock item's code. While items is still
                // null, the lookup is skipped and found stays null, so the user sees the
                // not-in-list toast.
                ScanBarcodeButton({ c: String ->
                    val found: StockItem? =
                        items.value?.let { list ->
                            ProductBarcode.find(list, c) { x: StockItem -> x.code }
                        }
                    if (found != null) {
                        // BuyMath.scanned works out the new line list from the current lines and
                        // the found item. Clearing q afterwards hides any open search results.
                        lines.value = BuyMath.scanned(lines.value, found)
                        q.value = ""
                    } else {
                        Toast.makeText(context, BarcodeText.notInList(c), Toast.LENGTH_LONG).show()
                    }
                })
            }
            val list = items.value
            // Trimming means a query of only spaces counts as empty, so it shows the hint below
            // rather than matches or a new-product row.
            val query = q.value.trim()
            if (list == null) {
                // Stock not loaded yet: nothing to pick from.
            } else if (query.isNotEmpty()) {
                // Each match becomes a tappable row that adds a line tied to that stock item under
                // the item's own name, then clears the query.
                for (item in ShopStock.find(list, query)) {
                    Surface(
                        onClick = {
                            lines.value = BuyMath.add(lines.value, item, item.name)
                            q.value = ""
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 48.dp)
                            .testTag("buy_pick"),
                        shape = RoundedCornerShape(10.dp),
                        color = cs.surfaceContainerHigh
                    ) {
                        Text(item.name, modifier = Modifier.padding(12.dp), color = cs.onSurface)
                    }
                }
                // Offer a new product when no stock item carries this name.
                if (query.length >= 2 && list.none { ShopStock.key(it.name) == ShopStock.key(query) }) {
                    // This row can appear below partial matches. It shows only when the trimmed
                    // query has at least 2 characters and no item's ShopStock.key equals the
                    // query's key, so a one-letter query never offers it. It adds a line with a
                    // null item, named by the trimmed query.
                    Surface(
                        onClick = {
                            lines.value = BuyMath.add(lines.value, null, query)
                            q.value = ""
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 48.dp)
                            .testTag("buy_new"),
                        shape = RoundedCornerShape(10.dp),
                        color = cs.secondaryContainer
                    ) {
                        Text("+ $query", modifier = Modifier.padding(12.dp))
                    }
                }
            } else if (lines.value.isEmpty()) {
                SmallNote(
                    tr(
                        "Find what you bought; a new name becomes a new product.",
                        "\u09af\u09be \u0995\u09bf\u09a8\u09b2\u09c7\u09a8 \u0996\u09c1\u0981\u099c\u09c7 \u09af\u09cb\u0997 \u0995\u09b0\u09c1\u09a8; \u09a4\u09be\u09b2\u09bf\u0995\u09be\u09af\u09bc \u09a8\u09be \u09a5\u09be\u0995\u09b2\u09c7 \u09a8\u09a4\u09c1\u09a8 \u09aa\u09a3\u09cd\u09af \u09b9\u09ac\u09c7\u0964"
                    )
                )
            }
        }
    }
}

// One row per purchase; the row's delete action marks that purchase in the shared deleting state.
internal fun LazyListScope.purchaseItems(
    items: List<ShopPurchase>,
    deleting: MutableState<ShopPurchase?>
) {
    items(items) { purchase ->
        val delete = remember(purchase) { { deleting.value = purchase } }
        PurchaseRow(purchase, delete)
    }
}
