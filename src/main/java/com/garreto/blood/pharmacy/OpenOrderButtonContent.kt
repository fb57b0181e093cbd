/*
 * Draws the open-order button's label and icon, showing it busy only on the card whose order is
 * the one being opened.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.rx.PharmOrder

/**
 * The "Open order" button's content; busy while this card's order is being
 * opened.
 */
private class OpenOrderButtonContent(
    private val o: PharmOrder,
    private val opening: MutableState<Boolean>,
    private val openedOrder: MutableState<PharmOrder?>,
) {
    @Composable
    fun RowScope.invoke() {
        // Both checks are needed: opening alone would mark every card busy, and the id match alone
        // would keep a card busy after opening ends; a null openedOrder gives false.
        val ob = opening.value && openedOrder.value?.id == o.id
        ButtonContent(
            ob,
            tr("Open order", "অর্ডার খুলুন"),
            R.drawable.ic_medication,
        )
    }
}
