/*
 * Defines an immutable ambulance record and carLabel, which turns one record into a display line.
 * Every field after ratingCount has a default, so a caller may build a record from the first
 * eleven values alone, though upazilaId must still be passed, even as null.
 */
package com.garreto.blood.ambulance

import com.garreto.blood.listings.ListingExtras
import com.garreto.blood.work.ChangeFlags

/**
 * As a data class it compares by value and is changed through copy(). pendingForm can nest another
 * Ambulance, which may nest one more in turn.
 */
data class Ambulance(
    val id: String,
    val name: String,
    val phone: String,
    val types: List<String>,
    val district: String,
    val upazilaId: Int?,
    val area: String,
    val fare: String,
    val available: Boolean,
    val rating: Double,
    val ratingCount: Int,
    val vehicleNo: String = "",
    val status: String = "",
    val availableAt: Long = 0L,
    val canRate: Boolean = false,
    val statusReason: String = "",
    val busySince: Long = 0L,
    val docsMissing: Boolean = false,
    val docsRequested: Boolean = false,
    val docsNote: String = "",
    val km: Double? = null,
    val kmApprox: Boolean = false,
    val onTrip: Boolean = false,
    val autoOffAt: Long = 0L,
    val neverOn: Boolean = false,
    val hasBase: Boolean = false,
    val fareChart: FareChart? = null,
    val extras: ListingExtras = ListingExtras(),
    val change: ChangeFlags = ChangeFlags(),
    val pendingForm: Ambulance? = null,
    val drivers: Int = 0,
)

/** A car as one line: its name and number plate, blank parts dropped. */
fun carLabel(a: Ambulance): String = listOf(a.name, a.vehicleNo).filter { it.isNotBlank() }.joinToString(" · ")
