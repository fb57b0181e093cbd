package com.garreto.blood.blood

import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Weekdays
import com.garreto.blood.listings.ListingExtras
import com.garreto.blood.work.ChangeFlags

/** One blood bank listing. */
data class BloodBank(
    val id: String,
    val name: String,
    val kind: String,
    val phone: String,
    val district: String,
    val upazilaId: Int?,
    val address: String,
    val open24: Boolean,
    val openAt: String,
    val closeAt: String,
    val openNow: Boolean,
    val services: List<String>,
    val licenseNo: String = "",
    val status: String = "",
    val statusReason: String = "",
    val closedDays: List<Int> = emptyList(),
    val docsMissing: Boolean = false,
    val docsRequested: Boolean = false,
    val docsNote: String = "",
    val extras: ListingExtras = ListingExtras(),
    val change: ChangeFlags = ChangeFlags(),
    /** The proposed form of this bank, if any. */
    val pendingForm: BloodBank? = null,
    val role: String = "",
) {
    /** "Open 24 hours" or "open – close"; empty when neither is set. */
    val hoursText: String
        get() = when {
            // The 24-hour flag wins, so set opening times are ignored while it is true.
            open24 -> tr("Open 24 hours", "২৪ ঘণ্টা খোলা")
            // Only openAt decides whether times show; closeAt is formatted as it stands, even when
            // blank.
            openAt.isNotBlank() ->
                "${Weekdays.time(openAt)} – ${Weekdays.time(closeAt)}"
            else -> ""
        }
}
