package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.launch

// Dialog that records a manual stock change for one item.
@Composable
fun StockAdjustDialog(
    item: StockItem,
    onDismiss: () -> Unit,
    onDone: () -> Unit,
    onAdjust: suspend (StockAdjust) -> Unit = { ShopStock.adjust(it) },
) {
    var mode by remember { mutableStateOf("writeoff") }
    var qty by remember { mutableStateOf("") }
    var per by remember { mutableStateOf("") }
    var lot by remember { mutableStateOf<String?>(null) }
    var note by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var expiry by remember { mutableStateOf<String?>(null) }
    // Stock on hand while a write-off waits for confirmation; null when no confirmation is shown.
    var result by remember { mutableStateOf<Double?>(null) }
    val scope = rememberCoroutineScope()
    val colors = MaterialTheme.colorScheme
    val quantity = ShopStock.readNum(qty)
    // Falls back to 1 when no pack size can be derived, so the preview shows the typed number
    // as-is.
    val units = perOf(per, item.unit, item.perStrip, item.perBox) ?: 1
    val isWriteOff = mode == "writeoff"
    // Nothing left to write off.
    val empty = isWriteOff && (item.qty ?: 0.0) <= 0.0
    // Sales and deliveries accept any parsed number, including zero or negative. A write-off needs
    // a positive amount, a chosen lot and stock on hand.
    val valid = quantity != null && !quantity.isNaN() &&
        (!isWriteOff || quantity > 0 && lot != null && !empty)

    // Records the adjustment through [onAdjust], then reports completion.
    fun save(amount: Double) {
        busy = true
        scope.launch {
            val isDelivery = mode == "delivery"
            // A typed integer pack size wins over the derived one. Expiry is sent only for
            // deliveries.
            onAdjust(
                StockAdjust(
                    catalogGuid = item.guid, qty = amount, isDelivery = isDelivery,
                    expiry = if (isDelivery) expiry else null,
                    costEach = 0.0,
                    unitsPerPack = per.toIntOrNull() ?: units,
                    note = note, isManual = true, defaultPer = item.defaultPer,
                    unit = item.unit, perStrip = item.perStrip, perBox = item.perBox,
                    dealId = lot,
                )
            )
            busy = false
            // Clearing result also closes the write-off confirmation before completion is
            // reported.
            result = null
            onDone()
        }
    }

    FormDialog(
        item.name,
        { if (!busy) onDismiss() },
        {
            // Выдача (списание) идёт первым и выбрано по умолчанию.
            Segmented(
                listOf("writeoff" to "Выдача (списание)", "sale" to "Продажа", "delivery" to "Приход"),
                mode, { mode = it; lot = null }, Modifier.fillMaxWidth(),
            )
            // The lot is reset on every mode change, so a lot picked here is never sent with a
            // sale or delivery.
            if (isWriteOff) {
                LotPick(
                    lots = ShopStock.barterLotsOf(item.lots),
                    selected = lot, onSelect = { lot = it },
                )
                if (empty) Text("Нет на складе", color = colors.error, fontSize = 13.sp)
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                NumberField(qty, { qty = it }, ShopStock.packLabel(item.perStrip, item.perBox), weight = 1f)
                // Preview of the typed amount times units per pack. For example, 2 with 10 per
                // pack is worded as 20.
                if (quantity != null) {
                    Text(
                        "= ${stockWords(quantity * units, item.unit, item.perStrip, item.perBox)}",
                        color = colors.onSurfaceVariant, fontSize = 13.sp,
                    )
                }
            }
            NumberField(per, { per = it }, "шт в пачке", prefix = "≈")
            if (mode == "delivery") ExpiryField(expiry) { expiry = it }
            FormTextField(note, { note = it }, "Заметка")
        },
        {
            TextButton(
                {
                    // The busy check stops a second tap from launching a duplicate save.
                    if (!busy && quantity != null) {
                        // A write-off is confirmed against the stock on hand before it is saved.
                        if (isWriteOff) result = item.qty ?: 0.0 else save(quantity)
                    }
                },
                Modifier.heightIn(min = 48.dp),
                valid && !busy,
            ) { Text("Сохранить") }
        },
        {
            TextButton(onDismiss, Modifier.heightIn(min = 48.dp), !busy) { Text("Отмена") }
        },
    )

    // Copied to a local so the delegated state can be smart-cast to non-null.
    val now = result
    // The confirmation stays hidden while the amount field does not parse.
    if (now != null && quantity != null) {
        AlertDialog(
            onDismissRequest = { result = null },
            confirmButton = {
                TextButton({ if (!busy) save(quantity) }, Modifier.heightIn(min = 48.dp), !busy) { Text("Готово") }
            },
            dismissButton = { TextButton({ result = null }) { Text("Закрыть") } },
            title = { Text(item.name) },
            text = {
                Text(
                    ShopStock.stockChangedText(
                        stockWords(now, item.unit, item.perStrip, item.perBox),
                        stockWords(quantity * units, item.unit, item.perStrip, item.perBox),
                    ),
                    Modifier.testTag("adjust_changed"),
                )
            },
        )
    }
}
