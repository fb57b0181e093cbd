/*
 * Callback that puts a new line in place of the given one inside a shared list state.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState

internal class ReplaceLine(private val lines: MutableState<List<BuyLine>>,
                           private val line: BuyLine
) : Function1<BuyLine, Unit> {
    override fun invoke(n: BuyLine) {
        // Keeps list order; each entry with the old key becomes n, even if n's key differs.
        lines.value = lines.value.map { l ->
            if (l.key == line.key) n else l }
    }
}
