/*
 * Holds a pharmacy listing record and the helpers that label its per-aspect ratings. Pharmacy is
 * an immutable data class whose two computed properties derive display text from open24, openAt
 * and closeAt. RATE_ASPECTS fixes the aspect keys and their order, which aspectLabel and
 * pharmacyAspectsText rely on. Every label is chosen from an English and Bengali pair passed to
 * tr.
 */
package com.garreto.blood.pharmacy

import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Weekdays
import com.garreto.blood.listings.ListingExtras
import com.garreto.blood.work.ChangeFlags
import com.garreto.blood.core.num
import java.util.Locale

/**
 * Only the first fifteen fields have no default, so callers must always supply them; pendingForm
 * can nest a second Pharmacy.
 */
data class Pharmacy(
    val id: String,
    val name: String,
    val phone: String,
    val address: String,
    val district: String,
    val upazilaId: Int?,
    // a blank openAt (with open24=false) means no hours are set
    val openAt: String,
    val closeAt: String,
    val open24: Boolean,
    val openNow: Boolean,
    val delivery: Boolean,
    val deliveryNote: String,
    val discount: Int,
    val rating: Double,
    val ratingCount: Int,
    val km: Double? = null,
    val licenseNo: String = "",
    val status: String = "",
    val hasLocation: Boolean = false,
    val closedUntil: Long = 0,
    val closedDays: List<Int> = emptyList(),
    val statusReason: String = "",
    val docsMissing: Boolean = false,
    val docsRequested: Boolean = false,
    val docsNote: String = "",
    val canRate: Boolean = false,
    val rateAspects: List<String> = emptyList(),
    val aspects: Map<String, Pair<Double, Int>> = emptyMap(),
    val discountMin: Int = 0,
    val freeDeliveryOver: Int = 0,
    val discountNote: String = "",
    val online: Boolean = false,
    val deliveryFee: String = "",
    val rx: PharmacyRx? = null,
    val extras: ListingExtras = ListingExtras(),
    val openOverride: Boolean? = null,
    val overrideUntil: Long = 0,
    val change: ChangeFlags = ChangeFlags(),
    val pendingForm: Pharmacy? = null,
) {
    // hoursText is the schedule summary: "Open 24 hours", "<open> – <close>",
    // or "" when none set.
    val hoursText: String
        get() = when {
            // open24 is checked first, so it wins even when openAt is also set.
            open24 -> tr("Open 24 hours", "২৪ ঘণ্টা খোলা")
            // closeAt is not checked, so a set openAt with a blank closeAt still reaches
            // Weekdays.time.
            openAt.isNotBlank() -> "${Weekdays.time(openAt)} – ${Weekdays.time(closeAt)}"
            else -> ""
        }

    // tags24 holds a single "24 hours" tag when open24, else nothing.
    val tags24: List<String>
        get() = if (open24) listOf(tr("24 hours", "২৪ ঘণ্টা")) else emptyList()
}

// ───────────── per-aspect pharmacy rating ─────────────
val RATE_ASPECTS = listOf("behaviour", "price", "delivery")
/**
 * Any key other than behaviour or price, including an unknown one, gets the delivery label.
 */
fun aspectLabel(a: String) = when (a) {
    "behaviour" -> tr("Behaviour", "ব্যবহার")
    "price" -> tr("Right medicine & fair price", "ঠিক ওষুধ ও ন্যায্য দাম")
    else -> tr("Delivery speed", "ডেলিভারির দ্রুততা")
}
/**
 * Only the exact string "online" gives the online label; anything else, even "", means at the
 * shop.
 */
fun buyModeLabel(m: String) = if (m == "online") tr("Online order", "অনলাইন অর্ডার") else tr("At the shop", "দোকানে গিয়ে")
/**
 * Walks RATE_ASPECTS, not the map, so output keeps behaviour, price, delivery order, skips absent
 * aspects and drops unlisted keys; an empty map gives "". The count in each Pair is ignored, and
 * 4.66 is formatted with Locale.US as "4.7" before num.
 */
fun pharmacyAspectsText(aspects: Map<String, Pair<Double, Int>>): String =
    RATE_ASPECTS.mapNotNull { k -> aspects[k]?.let { "${if (k == "behaviour") tr("Behaviour","ব্যবহার") else if (k == "price") tr("Medicine & price","ঠিক ওষুধ ও দাম") else tr("Delivery","ডেলিভারি")} ★${num("%.1f".format(Locale.US, it.first))}" } }
        .joinToString(" · ")
