package com.garreto.blood.listings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Row body: the card of the listing at [index], inset by the listing gutter. */
@Composable
internal fun LazyItemScope.ListingListItemContent(
    items: List<ListingCardData>,
    index: Int,
) {
    // The index must lie within items, or this throws.
    val listing = items[index]
    // Only the listing and modifier are passed, so this card gets no click handler or selection.
    ListingCard(
        listing,
        Modifier.padding(horizontal = LISTING_GUTTER),
    )
}
