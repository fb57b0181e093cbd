package com.garreto.blood.listings

import com.garreto.blood.core.ui.CardAction
import com.garreto.blood.core.ui.DetailSection

/**
 * Display data for a listing's detail view. Nullable and empty-defaulted fields are optional per listing.
 */
data class ListingDetailData(
    val type: ListingType,
    val name: String,
    /** Symbol used for the listing's hero. */
    val icon: Int,
    /** Single summary line shown with the title. */
    val keyLine: String,
    /** Optional photo for the hero. */
    val photo: String? = null,
    val danger: Boolean = false,
    val verified: Boolean = false,
    /** Optional tag shown with the name. */
    val nameTag: String? = null,
    val badges: List<ListingBadge> = emptyList(),
    val stock: Map<String, String>? = null,
    val stockNote: ListingBadge? = null,
    val facts: List<Pair<Int, String>> = emptyList(),
    val sections: List<DetailSection> = emptyList(),
    val address: List<Pair<Int, String>> = emptyList(),
    val phones: List<String> = emptyList(),
    val ratingText: String? = null,
    val ratingExtra: String = "",
    val showRatings: Boolean = true,
    val onRate: (() -> Unit)? = null,
    val ratings: RatingsRef? = null,
    val primary: CardAction? = null,
    val contact: ListingContact? = null,
    val onReport: (() -> Unit)? = null,
)
