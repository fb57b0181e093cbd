package com.garreto.blood.shop.stock

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** The Transfers card as a lazy list item. */
@Composable
internal fun LazyItemScope.TransfersItem(
    transfersState: MutableState<List<ShopTransfer>>,
    all: List<StockItem>?,
) = TransfersCard(transfersState.value, all.orEmpty())
