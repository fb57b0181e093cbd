package com.garreto.blood.core.ui

import androidx.annotation.DrawableRes

/**
 * An action offered on a card: its label, an optional drawable resource
 * id for the icon, and the click handler.
 */
data class CardAction(
    val label: String,
    @DrawableRes val icon: Int?,
    val onClick: () -> Unit
)
