/*
 * Holds one page of bookings, two counts and an optional next cursor.
 */
package com.garreto.blood.doctor

data class HomeBookPage(
    val items: List<HomeBooking>,
    val newCount: Int,
    val agreedCount: Int,
    val next: String?,
)
