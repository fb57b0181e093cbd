/*
 * Draws one listing row of the lazy list, inset by the gutter. The class form casts the item to
 * ListingCardData and builds a row key from type and id. It replaces the card's open action with
 * one that first selects that key in the detail pane host, and draws a 2 dp primary-colour border
 * when the open pane shows this row. The extension form draws the card with padding only.
 */
package com.garreto.blood.listings

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.DetailPaneHost

class ListingListItemContent(
    private val items: List<Any?>,
    private val host: DetailPaneHost,
    private val scheme: ColorScheme,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The cast throws ClassCastException if the item at index is not a ListingCardData.
        val card = items[index] as ListingCardData
        // Persistent highlight on the open row.
        val rowKey = card.type.key + "_" + card.id
        // A matching selected key counts only while the host is open, so a key left behind from an
        // earlier selection does not draw a border.
        val isSelected = host.open && host.selected == rowKey
        // Keyed on host, row key and card, so the action object is built again only when one of
        // these changes.
        val onOpen = remember(host, rowKey, card) { ListingListSelectAction(host, rowKey, card) }
        val withAction = card.copy(onOpen = onOpen)
        ListingCard(
            c = withAction,
            modifier =
                Modifier
                    .padding(horizontal = LISTING_GUTTER)
                    .run {
                        if (isSelected) {
                            border(2.dp, scheme.primary, MaterialTheme.shapes.medium)
                        } else {
                            this
                        }
                    },
        )
    }
}

/** Row body: the card of the listing at [index], inset by the listing gutter. */
@Composable
internal fun LazyItemScope.ListingListItemContent(
    items: List<ListingCardData>,
    index: Int,
) {
    val listing = items[index]
    ListingCard(
        listing,
        Modifier.padding(horizontal = LISTING_GUTTER),
    )
}
