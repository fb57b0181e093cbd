package com.garreto.blood.rx

/**
 * RxSentText treats any unrecognised mode, including empty, as shop collection.
 */
data class RxSent(
    val rxId: String,
    val doctorName: String,
    val date: Long,
    val place: String,
    /** "online", "lab" or "lab_home"; anything else means collection at the shop. */
    val mode: String,
)
