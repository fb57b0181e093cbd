/*
 * Places WriteOffFormContent inside a FormColumn, forwarding every argument unchanged.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun WriteOffDialogContent(
        fixed: StockLot?,
        good: StockGood,
        lotState: MutableState<String>,
        qtyState: MutableState<String>,
        reasonState: MutableState<String>,
        errState: MutableState<String?>,
) {
    // FormColumn supplies the ColumnScope receiver that WriteOffFormContent is declared on.
    FormColumn {
        WriteOffFormContent(
                fixed = fixed,
                good = good,
                lotState = lotState,
                qtyState = qtyState,
                reasonState = reasonState,
                errState = errState
        )
    }
}
