package com.garreto.blood.listings

/** How a listing is ordered; [wire] is the value the server's "sort" field takes. */
enum class ListingSort(val wire: String) {
    NEAR("near"),
    RATING("rating"),
    OPEN("open"),
}
