package com.garreto.blood.health

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.ui.ButtonContent

/**
 * Save button content; shows the loading state while [saving] is true.
 */
internal class SavingButtonContent(private val saving: MutableState<Boolean>) {

    @Composable
    fun RowScope.Content() {
        // The saving flag is read on each recomposition, so the loading state follows it.
        ButtonContent(
            saving.value,
            WeightText.save(),
        )
    }
}
