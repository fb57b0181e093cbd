package com.garreto.blood.listings

/** Content type used for listing rows: none. */
internal object ListingListNullContentType : (ListingCardData?) -> Nothing? {
    /**
     * Every listing, and null, maps to null.
     */
    override fun invoke(listing: ListingCardData?): Nothing? = null
}
