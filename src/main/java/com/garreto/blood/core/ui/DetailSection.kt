package com.garreto.blood.core.ui

/**
 * A titled group of icon/text lines plus optional action buttons.
 */
data class DetailSection(
    val title: String,
    val lines: List<Pair<Int, String>>,
    val actions: List<CardAction> = emptyList(),
    /** Optional list rows. */
    val rows: List<DetailRow> = emptyList(),
    /** Optional extra button; null means none. */
    val button: CardAction? = null,
)
