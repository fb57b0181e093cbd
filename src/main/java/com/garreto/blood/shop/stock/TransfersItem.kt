package com.garreto.blood.shop.stock

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** The Transfers card as a lazy list item. */
@Composable
private fun LazyItemScope.TransfersItem(
    transfersState: MutableState<List<StockItem>>,
    all: List<StockItem>?,
) = TransfersCard(transfersState.value, all.orEmpty())
