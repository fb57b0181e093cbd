package com.garreto.blood.listings

/**
 * Identifica un ítem al que se le puede rátear. Lleva además la acción que
 * dispara el botón de rateo de la tarjeta.
 */
data class RatingsRef(
    val kind: String,
    val id: String,
    val name: String = "",
    val onRate: (() -> Unit)? = null,
    val rateLabel: String? = null,
    // Aspectos a calificar, por clave interna.
    val aspects: Map<String, Pair<Double, Int>> = emptyMap(),
    val person: Boolean = false,
    val visitType: String = "",
)
