package com.garreto.blood.listings

/** A filter currently applied to the listings, with an action that clears it. */
data class ActiveFilter(
    val label: String,
    val tag: String? = null,
    val onRemove: () -> Unit,
)
