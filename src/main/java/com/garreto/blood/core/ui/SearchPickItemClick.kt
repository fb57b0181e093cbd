/*
 * Click callback that passes its captured item, possibly null, to onPick.
 */
package com.garreto.blood.core.ui

internal class SearchPickItemClick(
    private val onPick: (Any?) -> Unit,
    private val item: Any?,
) : (() -> Unit) {

    override fun invoke() {
        onPick(item)
    }
}
