/*
 * Renders one expense through ExpenseDetail, naming its car with the carName function.
 * ExpenseDetail also gets a remembered action, an AmbExpensesSyntheticLambda12 with id 1, which
 * calls clearSelection.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class AmbExpensesPane16(
    internal val carName: Function2<Any?, Any?, Any?>,
    internal val sel: MutableState<*>,
    internal val bump: MutableIntState,
) : Function4<ColumnScope, AmbExpense, Composer, Int, Unit> {
    override fun invoke(scope: ColumnScope, expense: AmbExpense, composer: Composer, changed: Int) {
        var dirty = changed
        if (dirty and 0x30 == 0) {
            // Adds the expense's changed-or-same bits when the caller left them unknown.
            dirty = dirty or if (composer.changed(expense)) 32 else 16
        }
        if (dirty and 0x91 == 144) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        val name = carName.invoke(expense.carId, expense.carName) as String?
        composer.startReplaceGroup(-758854101)
        val selChanged = composer.changed(sel)
        var remembered = composer.rememberedValue()
        // The action is rebuilt when sel changes but not when bump does, so the bump captured for
        // a given sel stays in use.
        if (selChanged || remembered === Composer.Empty) {
            remembered = AmbExpensesSyntheticLambda12(1, bump, sel)
            composer.updateRememberedValue(remembered)
        }
        val onDelete = remembered as Function0<*>
        composer.endReplaceGroup()
        // The shift moves the expense's flags into the first-parameter slot; for example, dirty
        // 0x20 gives 0x4.
        AmbExpensesKt.ExpenseDetail(expense, name, onDelete, composer, dirty shr 3 and 0xe)
    }

    companion object {
        /** Clears the selected expense and bumps the refresh counter. */
        fun clearSelection(sel: MutableState<*>, bump: MutableIntState): Unit {
            AmbExpensesKt.`AmbExpensesPane$lambda$30`(sel, null)
            AmbExpensesKt.`AmbExpensesPane$lambda$20`(bump, AmbExpensesKt.`AmbExpensesPane$lambda$19`(bump) + 1)
            return Unit
        }
    }
}
