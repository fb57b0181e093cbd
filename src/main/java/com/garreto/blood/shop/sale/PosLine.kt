package com.garreto.blood.shop.sale

import com.garreto.blood.shop.stock.perOf

// One cart line; `item` is null for a name typed without a catalogue match.
data class PosLine(
    val item: ShopItemLite?,
    val name: String,
    val qty: String = "1",
    val price: String = "",
    val disc: String = "",
    val mode: String = "stock",
    val problem: PosProblem? = null,
    val pack: String = "",               // "" → per defaults to 1
    val expiredOk: Boolean = false,
    val priceChanged: Boolean = false,
    val batch: String? = null,          // the lot picked for the line; a pack change clears it
) {
    // Line identity: the item id (or the normalised name for a new item),
    // suffixed with the pack when one is picked.
    val key: String get() = (item?.id ?: "new:${name.trim().lowercase()}") +
        if (pack.isNotEmpty()) "#$pack" else ""
    /**
     * Lines typed without a catalogue item always count 1 per unit. Otherwise perOf derives the
     * count from the pack and the item's unit, strip and box sizes, even when pack is empty.
     */
    val per: Int get() = item?.let { perOf(pack, it.unit, it.perStrip, it.perBox) } ?: 1
}
