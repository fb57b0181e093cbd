/*
 * Callback that deletes the given line from a shared list state each time it is invoked.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState

internal class RemoveLine(private val lines: MutableState<List<BuyLine>>,
                          private val line: BuyLine
) : Function0<Unit> {
    override fun invoke() {
        // Compares keys, so every entry sharing that key is dropped.
        lines.value = lines.value.filter { l ->
            l.key != line.key }
    }
}
