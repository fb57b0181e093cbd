/*
 * Supplies the label and check icon of a flag's "Seen" button to ButtonContent. Its first argument
 * is true only when busyId equals this flag's id.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal class StockFlagSeenContent(
    private val busyId: String?,
    private val flag: StockFlag
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        ButtonContent(
            busyId == flag.id,
            tr("Seen", "দেখেছি"),
            R.drawable.ic_check_circle
        )
    }
}
