/*
 * Supplies the period button's content: the ic_calendar_month drawable and a label that
 * ShopAccounts.rangeText builds from the period, from and to states.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.shop.accounts.ShopAccounts

internal class AmbExpensesPaneToolbar112(
    internal val period: MutableState<*>,
    internal val from: MutableState<*>,
    internal val to: MutableState<*>,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        // When the flags match the skippable pattern and the composer is skipping, the earlier
        // content is kept and no new label is built.
        if (changed and 0x11 == 16) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        ButtonContent(
            false,
            ShopAccounts.rangeText(
                AmbExpensesKt.`AmbExpensesPane$lambda$2`(period),
                AmbExpensesKt.`AmbExpensesPane$lambda$6`(from),
                AmbExpensesKt.`AmbExpensesPane$lambda$10`(to),
            ),
            R.drawable.ic_calendar_month,
            composer,
            6,
            0,
        )
    }
}
