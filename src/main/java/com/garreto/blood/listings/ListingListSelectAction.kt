package com.garreto.blood.listings

import com.garreto.blood.core.ui.DetailPaneHost

// Selects the row in the detail pane, then runs the card's own open action.
internal class ListingListSelectAction(
    private val host: DetailPaneHost,
    private val key: String,
    private val card: ListingCardData,
) : Function0<Unit> {
    override fun invoke() {
        // auto is cleared and the key stored before onOpen runs, so that action runs after
        // selection.
        host.auto = false
        host.selected = key
        card.onOpen()
    }
}
