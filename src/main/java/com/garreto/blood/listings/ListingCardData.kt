package com.garreto.blood.listings

import com.garreto.blood.core.ui.CardAction

/** Everything one listing card needs.
 *
 * [onOpen] is the detail action of the card.
 *
 * @param icon the card's icon.
 * @param keyLine the one unique fact, pre-formatted.
 * @param badges the body chips.
 * @param stock group -> availability. null = no stock data.
 * @param stockNote a stock fact that is not a group count.
 * @param primary the main button. null = none.
 * @param contact the contact actions. null = none.
 * @param onReport the report action. null = none. */
data class ListingCardData(
    val id: String,
    val type: ListingType,
    val name: String,
    val icon: Int,
    val keyLine: String,
    val onOpen: () -> Unit,
    val photo: String? = null,
    val danger: Boolean = false,
    val verified: Boolean = false,
    val nameTag: String? = null,
    val ratingText: String? = null,
    val badges: List<ListingBadge> = emptyList(),
    val stock: Map<String, String>? = null,
    val stockNote: ListingBadge? = null,
    val primary: CardAction? = null,
    val contact: ListingContact? = null,
    val onReport: (() -> Unit)? = null,
    val note: String? = null,
)
