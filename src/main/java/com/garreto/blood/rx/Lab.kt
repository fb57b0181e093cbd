package com.garreto.blood.rx

import com.garreto.blood.lab.PriceSummary
import com.garreto.blood.listings.ListingExtras
import com.garreto.blood.work.ChangeFlags

/** A diagnostic lab listing. */
data class Lab(
    val id: String,
    val name: String,
    val phone: String,
    val address: String,
    val district: String,
    val upazilaId: Int?,
    val facilityId: String?,
    val homeCollection: Boolean,
    val hours: String,
    val licenseNo: String = "",
    val status: String = "",
    val statusReason: String = "",
    val docsMissing: Boolean = false,
    val docsRequested: Boolean = false,
    val docsNote: String = "",
    val prices: PriceSummary? = null,
    val extras: ListingExtras = ListingExtras(),
    /** Manual open/closed override, in force until [overrideUntil]. */
    val openOverride: Boolean? = null,
    val overrideUntil: Long = 0L,
    val open24: Boolean? = null,
    val openAt: String = "",
    val closeAt: String = "",
    val closedUntil: Long = 0L,
    val change: ChangeFlags = ChangeFlags(),
    /** A pending edited form of this listing, not yet applied to the fields above. */
    val pendingForm: Lab? = null,
)
