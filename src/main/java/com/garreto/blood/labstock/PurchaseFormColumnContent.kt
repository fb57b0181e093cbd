/*
 * Renders the body of a purchase form inside a Column from state the caller owns. When goods
 * failed to load it shows a retry row, and while they are still loading it shows nothing. Once
 * goods are present it shows the supplier, line editors, add-line and new-goods actions, total,
 * payment choice, an optional paid-now field and the note. Every edit writes straight into the
 * passed MutableState holders and the SnapshotStateList, so the caller reads the same objects when
 * saving.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.R
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote

@Composable
internal fun ColumnScope.PurchaseFormColumnContent(
    g: List<StockGood>?,
    lines: SnapshotStateList<LineDraft>,
    total: Double,
    loadErr: MutableState<String?>,
    again: MutableIntState,
    sup: MutableState<String>,
    names: MutableState<List<String>>,
    byId: Map<String, StockGood>,
    picking: MutableState<Int?>,
    seq: MutableIntState,
    newGoods: MutableState<Boolean>,
    keptDue: MutableState<Boolean>,
    paidNow: MutableState<String>,
    note: MutableState<String>,
    err: MutableState<String?>,
) {
    val loadFailed = loadErr.value
    if (g == null && loadFailed != null) {
        // Retry only increments the again counter, so whatever reloads on that value sees a new
        // number on each tap.
        LoadFailedRow(loadFailed, { again.intValue = again.intValue + 1 })
    } else if (g == null) {
        // Goods are still loading.
    } else {
        SupplierField(sup.value, names.value, { value: String -> sup.value = value })
        if (!g.isEmpty()) {
            // Each row's callbacks capture its index i, so picking records which line a good is
            // being chosen for, and edits or removal act on that position in lines.
            lines.forEachIndexed { i, line ->
                val good = byId[line.itemId]
                // more tells LineFields whether the list holds any line besides this one; it is
                // false when only one line exists.
                val more = lines.size > 1
                LineFields(
                    line,
                    good,
                    more,
                    { picking.value = i },
                    { updated: LineDraft -> lines[i] = updated },
                    { lines.removeAt(i) },
                )
            }
            // Lines are capped at 50; once the list reaches 50 the add action is not shown.
            if (lines.size < 50) {
                SmallAction(
                    LabStockText.addLine(),
                    R.drawable.ic_add,
                    {
                        // seq only counts up, so each new draft gets a number not used before. For
                        // example, seq 3 yields LineDraft(3) and leaves seq at 4, even after lines
                        // are removed.
                        val i = seq.intValue
                        seq.intValue = i + 1
                        lines.add(LineDraft(i))
                    },
                    Modifier.testTag("stock_buy_add_line"),
                )
            }
        } else {
            SmallNote(LabStockText.addGoodsFirst())
        }
        SmallAction(
            LabStockText.newGoods(),
            R.drawable.ic_add,
            { newGoods.value = true },
            Modifier.testTag("stock_buy_new_goods"),
        )
        KeyLine(
            LabStockText.totalLine(LabStockText.money(total)),
            "stock_buy_total",
        )
        val paid = listOf("full", "due")
        // The chips map onto the keptDue boolean: choosing "due" sets it true and any other option
        // sets it false.
        val paid2 = if (keptDue.value) "due" else "full"
        ChoiceChips(
            paid,
            paid2,
            { option: String -> if (option == "due") LabStockText.keptDue() else LabStockText.paidInFull() },
            "stock_buy_pay",
            { value: String -> keptDue.value = value == "due" },
        )
        // paidNow keeps its text when switching back to full payment; only the field is hidden.
        if (keptDue.value) {
            NumField(
                paidNow.value,
                { value: String -> paidNow.value = value },
                LabStockText.paidNow(),
                "stock_buy_paid_now",
            )
            SmallNote(LabStockText.dueNeedsName())
        }
        NoteField(note.value, { value: String -> note.value = value })
    }
    // Sits outside the branches, so the error also shows while loading or after a load failure.
    ErrorText(err.value)
}
