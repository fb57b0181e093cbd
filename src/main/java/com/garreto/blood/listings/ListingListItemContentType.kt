package com.garreto.blood.listings

/** Maps a row position to the content type of the listing at that position. */
internal class ListingListItemContentType(
    private val contentType: (ListingCardData?) -> Any?,
    private val items: List<ListingCardData>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, or this throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
