package com.garreto.blood.labstock

/** One page of results; `next` points at the following page, or is null. */
data class StockPage<T>(val items: List<T>, val next: Int?)
