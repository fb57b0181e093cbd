package com.garreto.blood.doctor

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/** গৃহসেবা-ঘেঁষা চেম্বার ধরন — ফি ও সময় যেখানে লাগবে। */
data class HomePro(
    val uid: String,
    val type: String,
    val name: String,
    val specialties: List<String>,
    val degrees: String,
    val gender: String,
    val services: List<String>,
    val radiusKm: Int,
    val upazilaIds: List<Int>,
    val schedule: String,
    val fee: String,
    val km: Double?,
    val rating: Double,
    val ratingCount: Int,
    val called: Boolean,
    val myRating: Int,
    val canRate: Boolean = false,
    val noFee: Boolean = false,
    val photo: String = "",
    val times: List<ChamberTime> = emptyList(),
    val system: String = "",
    val typeLabel: String = "",
    val typeLabelEn: String = "",
    val verified: Boolean = false,
    val verifiedAt: Long? = null,
    val regHint: String = "",
    val workplace: String = "",
    val bookable: Boolean = false,
    val awayToday: Boolean = false,
    val feeServices: List<Pair<String, Double?>> = emptyList(),
    val nightFee: Double = 0.0,
    val travelFee: Double = 0.0,
    val payMode: String? = null,
    val payAdvance: Double? = null,
    val district: String = "",
) {
    /** ব্যাসার্ধ আর জানা উপজেলাগুলোর নাম, " · " দিয়ে জোড়া। */
    val coverage: String
        get() = (listOf(tr("Within $radiusKm km", num(radiusKm) + " কিমির মধ্যে")) + upazilaIds.mapNotNull { Areas.upazila(it)?.label }).joinToString(" · ")

    /** ফি-এর লেখা; না পেলে ফাঁকা। */
    val feeText: String get() = HomeCareText.fee(noFee, fee) ?: ""

    /** সময়গুলো আলাদা আলাদা লাইনে; ফাঁকা বাদ। */
    val timeText: String get() = (times.map { it.text } + schedule).filter { it.isNotBlank() }.joinToString("\n")
}
