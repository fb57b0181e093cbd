package com.garreto.blood.core.ui

/** Status ringkas untuk kartu: teks dan apakah kondisinya baik. */
data class CardStatus(val text: String, val good: Boolean)
