/*
 * Draws the transfer-out form: one chip per other shop, a quantity field, pack-unit chips, an
 * over-stock warning and any error. It keeps no state of its own. Each choice writes into the
 * MutableState values the caller passes in, and StockTransferConfirm later reads those values to
 * send.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote

// --- Transfer-out: pick exactly ONE other shop, enter a qty, send it.
@Composable
internal fun StockTransferContent(item: StockItem,
                                  shops: List<OtherShop>,
                                  over: Boolean,
                                  to: MutableState<String?>,
                                  qty: MutableState<String>,
                                  pack: MutableState<String>,
                                  errorMsg: MutableState<String?>) {
      Column(Modifier.testTag("transfer"),
                verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(tr("Stock: ", "স্টক: ") + item.words,
                    style = MaterialTheme.typography.bodyMedium)
                Text(LotText.toShop(),
                    style = MaterialTheme.typography.labelLarge)
                for (shop in shops) {
                    // The selection is a single id held in to, so tapping one chip deselects the
                    // others. The 48dp minimum height keeps each chip a usable touch target.
                    FilterChip(selected = to.value == shop.id,
                        onClick = { to.value = shop.id },
                        label = { StockTransferShopChip(shop) },
                        modifier = Modifier.heightIn(min = 48.dp)
                            .testTag("transfer_to"))
                }
                // How many to move, in the chosen pack unit.
                NumField(value = qty.value,
                    onChange = { qty.value = it },
                    label = tr("How many", "\u0995\u09af\u09bc\u099f\u09be") + " (" +
                        packWord(pack.value, item.unit, item.perStrip) + ")",
                    tag = "transfer_qty")
                // Picking a pack here updates pack, which also relabels the quantity field above
                // through packWord on the next recomposition.
                PackChips(pack = pack.value, unit = item.unit,
                    perStrip = item.perStrip, perBox = item.perBox,
                    onPick = { pack.value = it },
                    tag = "transfer_pack")
                // When the caller sets over, the stock line is repeated in the error colour so the
                // available amount shows next to the entry.
                if (over) Text(tr("Stock: ", "স্টক: ") + item.words,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall)
                SmallNote(LotText.sendNote())
                // Shows the message StockTransferSend writes after a failed send; it is null
                // before any failure and while a new send starts, because the send clears it
                // first.
                ErrorText(errorMsg.value)
            }
}
