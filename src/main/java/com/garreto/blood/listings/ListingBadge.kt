package com.garreto.blood.listings

/**
 * A listing row badge: its text and its tone.
 */
data class ListingBadge(val text: String, val tone: BadgeTone = BadgeTone.NEUTRAL)
