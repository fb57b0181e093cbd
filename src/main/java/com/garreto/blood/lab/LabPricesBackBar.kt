/*
 * Top bar for the tests-and-prices screen, drawn only when the screen is shown on its own and not
 * embedded.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar
import kotlin.Unit

internal class LabPricesBackBar(
    private val embedded: Boolean,
    private val onBack: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val dirty: MutableState<Boolean>,
    private val leaving: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // When embedded is true this draws nothing.
        if (!embedded) {
    // Back taps go through tryBack with the busy, dirty and leaving states rather than calling
    // onBack directly.
    BackTopBar(
        title = tr("Tests & prices", "পরীক্ষা ও দাম"),
        onBack = { tryBack(onBack, busy, dirty, leaving) },
    )
}
    }
}
