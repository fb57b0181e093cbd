/*
 * Holds one order as an immutable record; only id, code, patientName, note, status and createdAt
 * must be given, and every other field has a default.
 */
package com.garreto.blood.rx

/**
 * As a data class, equality and copy() cover every constructor field, so changing any value means
 * building a new instance with copy().
 */
data class PharmOrder(
    val id: String,
    val code: String,
    val patientName: String,
    val note: String,
    val status: String,
    val createdAt: Long,
    val mode: String = "shop",
    val price: String = "",
    val eta: String = "",
    val deliveryFee: String = "",
    val address: String = "",
    val phone: String = "",
    val missed: List<String> = emptyList(),
    val seg: String = "",
    val invoiceId: String = "",
    val freeDeliveryOver: Int? = null,       // order value above which delivery is free
    val photo: Boolean = false,
    val got: String? = null
)
