/*
 * Builds the listing screen as one lazy column: controls, header rows, messages, a body chosen
 * from isLoading and listings, then footer rows. The caller supplies each slot, and this function
 * fixes their order and keys.
 */
package com.garreto.blood.listings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.DetailPaneHost

/**
 * Scrollable list body: controls, result header and messages, then either
 * loading placeholders, the empty state or the listing cards, and the footer.
 */
@Composable
@Suppress("LongParameterList")
internal fun ListingListContent(
    contentModifier: Modifier,
    controls: @Composable () -> Unit,
    resultHeader: LazyListScope.() -> Unit,
    messages: @Composable () -> Unit,
    isLoading: Boolean,
    listings: List<ListingCardData>,
    empty: @Composable () -> Unit,
    host: DetailPaneHost,
    cs: ColorScheme,
    navigatorFooter: LazyListScope.() -> Unit,
) {
    // The test tag lets UI tests find this list.
    LazyColumn(
        modifier = contentModifier.fillMaxSize().testTag("listing_list"),
        contentPadding = PaddingValues(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item(key = "controls") { controls() }
        // As a LazyListScope extension, the header may add any number of rows, including none.
        resultHeader()
        item(key = "messages") { messages() }
        // Loading is checked first, so an empty list still shows four skeletons, not the empty
        // state, until loading ends.
        if (isLoading) {
            // Placeholder cards while the listings load.
            items(count = 4, key = { "sk$it" }) { ListingSkeleton() }
        } else if (listings.isEmpty()) {
            item(key = "empty") { empty() }
        } else {
            // Keys join the type key and the id, so type key a with id 7 gives a_7, and equal ids
            // of different types don't collide.
            items(
                listings.size,
                key = { "${listings[it].type.key}_${listings[it].id}" },
            ) { index -> ListingListItemContent(listings, host, cs)(this, index) }
        }
        navigatorFooter()
    }
}
