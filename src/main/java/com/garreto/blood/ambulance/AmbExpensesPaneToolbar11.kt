/*
 * Lays out the expense toolbar's two buttons in a flow row. The period button's click calls
 * openFilter and its content is AmbExpensesPaneToolbar112. The add button's click calls
 * startAdding. Both clicks are AmbExpensesSyntheticLambda11 instances that route back into this
 * class's companion helpers through ids 1 and 2.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.FilledTonalButton

internal class AmbExpensesPaneToolbar11(
    internal val cars: List<Ambulance>,
    internal val filterOpen: MutableState<*>,
    internal val period: MutableState<*>,
    internal val from: MutableState<*>,
    internal val to: MutableState<*>,
    internal val adding: MutableState<*>,
) : Function3<FlowRowScope, Composer, Int, Unit> {
    override fun invoke(scope: FlowRowScope, composer: Composer, changed: Int) {
        if (changed and 0x11 == 16) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        composer.startReplaceGroup(-1998328919)
        var openFilterAction = composer.rememberedValue()
        // Remembered with no key, so the action made on first composition, with the filterOpen
        // state it captured, is reused for as long as this group stays.
        if (openFilterAction === Composer.Empty) {
            openFilterAction = AmbExpensesSyntheticLambda11(1, filterOpen)
            composer.updateRememberedValue(openFilterAction)
        }
        @Suppress("UNCHECKED_CAST")
        val onPeriodClick = openFilterAction as () -> Unit
        composer.endReplaceGroup()
        // This minimum height is shared by both buttons, and the exp_period and exp_add test tags
        // let UI tests find each one.
        val minHeight = 48.dp
        FilledTonalButton(
            onPeriodClick,
            Modifier.heightIn(min = minHeight).testTag("exp_period"),
            false,
            null,
            null,
            null,
            null,
            null,
            null,
            rememberComposableLambda(330335015, AmbExpensesPaneToolbar112(period, from, to), composer),
            composer,
            805306422,
            508,
        )
        // With no cars, the add button gets false in its third argument, the same value the period
        // button always gets there. The cars list is read only here.
        val hasCars = cars.isNotEmpty()
        val addModifier = Modifier.heightIn(min = minHeight).testTag("exp_add")
        composer.startReplaceGroup(-1998321179)
        var startAddingAction = composer.rememberedValue()
        if (startAddingAction === Composer.Empty) {
            startAddingAction = AmbExpensesSyntheticLambda11(2, adding)
            composer.updateRememberedValue(startAddingAction)
        }
        @Suppress("UNCHECKED_CAST")
        val onAddClick = startAddingAction as () -> Unit
        composer.endReplaceGroup()
        // Its content is a shared singleton lambda, whereas the period button's content captures
        // the three range states.
        Button(
            onAddClick,
            addModifier,
            hasCars,
            null,
            null,
            null,
            null,
            null,
            null,
            `ComposableSingletons$AmbExpensesKt`.INSTANCE.`getLambda_1$app_release`(),
            composer,
            805306422,
            504,
        )
    }

    companion object {
        /** Opens the period filter. */
        fun openFilter(state: MutableState<*>): Unit {
            // Reached through AmbExpensesSyntheticLambda11 id 1; startAdding below is reached
            // through id 2.
            AmbExpensesKt.`AmbExpensesPane$lambda$14`(state, true)
            return Unit
        }

        /** Opens the new-expense dialog. */
        fun startAdding(state: MutableState<*>): Unit {
            AmbExpensesKt.`AmbExpensesPane$lambda$17`(state, true)
            return Unit
        }
    }
}
