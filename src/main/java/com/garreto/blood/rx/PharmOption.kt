package com.garreto.blood.rx

/**
 * One pharmacy matched against a prescription: how many of its medicines it has,
 * and which are missing.
 */
data class PharmOption(
    val id: String,
    val name: String,
    val phone: String,
    val address: String,
    val km: Double?,
    val openNow: Boolean,
    val keepsStock: Boolean,
    val have: Int,
    val total: Int,
    val missing: List<String>,
    /** Delivers online. */
    val online: Boolean = false,
    val deliveryFee: String = "",
    val onlineNote: String = "",
    /** What the prescription would cost here. */
    val estimate: PharmEstimate? = null,
    /** Non-zero = the owner's temporary closure ends at this instant. */
    val closedUntil: Long = 0,
    /** Free delivery over this total (taka); null = no threshold. */
    val freeDeliveryOver: Int? = null
)
