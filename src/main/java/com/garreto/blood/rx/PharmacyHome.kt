/*
 * Groups a pharmacy's shop code, online settings, missed items and delivery options into one
 * immutable value.
 */
package com.garreto.blood.rx

data class PharmacyHome(
    val shopCode: String,
    val online: OnlineSettings,
    val hasLocation: Boolean,
    val missed: List<Missed>,
    val delivery: Boolean = true,
    val freeDeliveryOver: Int? = null,
)
