/*
 * Renders a noneLabel row without subtitle whose click passes null to onPick, then a divider.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class SearchPickNoneItem(
    private val noneLabel: String,
    private val onPick: (Any?) -> Unit,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // Remembered on onPick so the click lambda is kept across recompositions.
        val onClick = remember(onPick) {
            { onPick(null) }
        }
        PickRow(noneLabel, null, onClick)
        HorizontalDivider()
    }
}
