package com.garreto.blood.shop.stock

import com.garreto.blood.core.UserFacing

/** User-facing error carrying the stock item that went stale. */
class StaleItemError(val item: StockItem) : IllegalStateException(ShopStock.staleText()), UserFacing
