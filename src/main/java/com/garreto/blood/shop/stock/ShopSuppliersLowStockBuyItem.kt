/*
 * Builds a lazy-list item showing a full-width outlined button that calls onBuy when pressed.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garreto.blood.core.ui.OutlinedButton
import androidx.compose.material3.Text
import com.garreto.blood.core.tr

/**
 * The button content is a shared singleton lambda, not rebuilt per item.
 */
internal fun lowStockBuyItem(onBuy: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    OutlinedButton(
        onBuy,
        Modifier.fillMaxWidth(),
        content = { Text(tr("Buy stock", "মাল কিনুন")) },
    )
}
