package com.garreto.blood.labstock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** **A TÉTEL RÉSZLETEI** — a készlet tételei (`good.lots`) egy
 *  kártyában, tételenként számlálás és leírás művelettel. */
@Suppress("FunctionName") // Compose-komponens: PascalCase a konvenció
@androidx.compose.runtime.Composable
internal fun GoodDetailContent(
    good: StockGood,
    can: LabStockCan,
    onCountLot: (StockLot) -> Unit,
    onWriteOff: (StockLot) -> Unit,
) {
    // With an empty lots list the card still renders, holding only the padded empty column.
    Card {
        // The padding sits inside the card, around all rows together, not around each row.
        Column(
            Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Elválasztó csak a tételek KÖZÉ, nem elé, mögé.
            good.lots.forEachIndexed { i, lot ->
                if (i > 0) HorizontalDivider()
                // Each lambda captures this row's lot, so the callbacks report the lot that was
                // tapped.
                LotLine(
                    lot = lot, unit = good.unit, can = can,
                    onCount = { onCountLot(lot) },
                    onWriteOff = { onWriteOff(lot) },
                )
            }
        }
    }
}
