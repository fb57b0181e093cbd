package com.garreto.blood.shop.offline

/** Lab menu config: code-named tests, home-visit fee and discount percent. */
data class OffLabPrices(val items: List<OffLabTest>, val homeFee: Double?, val discountPct: Double?)
