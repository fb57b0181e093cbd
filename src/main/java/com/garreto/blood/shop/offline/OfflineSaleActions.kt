/*
 * Draws the per-line override actions for a sale draft. One action marks the line's expired lot as
 * allowed to sell. When the line supports modes, another switches the line to no-stock mode
 * through setMode.
 */
package com.garreto.blood.shop.offline

import android.content.Context
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.shop.stock.LotText

// The arguments carry the captured screen state.
@Composable
internal fun FlowRowScope.OfflineSaleActions(
    i: Int,
    l: SaleDraft,
    hasMode: Boolean,
    ctx: Context,
    lines: MutableState<List<SaleDraft>>
) {
    // An expired lot is sold only after this explicit override.
    SmallAction(
        LotText.sellAnyway(), R.drawable.ic_warning, {
            // The copy of l taken at composition replaces slot i. Reassigning a new list, rather
            // than changing the old one, is what lets the state change be observed.
            val mv = lines.value.toMutableList()
            mv[i] = l.copy(expiredOk = true)
            lines.value = mv
        },
        Modifier.heightIn(min = 48.dp).testTag("offline_sell_expired"), danger = true
    )
    if (hasMode) {
        SmallAction(
            OfflineText.sellNoStock(), R.drawable.ic_check_circle,
            {
                // Clears nothing else on the line; setMode alone decides how the mode change is
                // applied.
                setMode(ctx, lines, i, "nostock", false)
            },
            Modifier.heightIn(min = 48.dp).testTag("offline_sell_nostock")
        )
    }
}
