package com.garreto.blood.listings

/** Maps a row position to the key of the listing at that position. */
internal class ListingListItemKey(
    private val key: (ListingCardData) -> Any,
    private val items: List<ListingCardData>,
) : (Int) -> Any {
    /**
     * The index must lie within items, or this throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
