/*
 * Draws a Material card as one lazy list item, tinted with the given colour scheme's
 * surfaceContainerLow colour.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable

internal class LabPricesEditorCardContainer(
    private val cs: ColorScheme
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val cs = cs
        // Only the container colour is overridden, so every other card colour keeps its
        // CardDefaults value.
        Card(
            colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow)
        ) {
        }
    }
}
