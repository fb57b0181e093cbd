package com.garreto.blood.pharmacy

import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import java.util.Locale

// ───────────── per-aspect pharmacy rating ─────────────
val RATE_ASPECTS = listOf("behaviour", "price", "delivery")
/**
 * Any key other than "behaviour" or "price" gets the delivery label.
 */
fun aspectLabel(a: String) = when (a) {
    "behaviour" -> tr("Behaviour", "ব্যবহার")
    "price" -> tr("Right medicine & fair price", "ঠিক ওষুধ ও ন্যায্য দাম")
    else -> tr("Delivery speed", "ডেলিভারির দ্রুততা")
}
fun buyModeLabel(m: String) = if (m == "online") tr("Online order", "অনলাইন অর্ডার") else tr("At the shop", "দোকানে গিয়ে")
/**
 * Only aspects present in the map are shown, in RATE_ASPECTS order, joined by " · ". An empty map
 * gives an empty string.
 */
fun pharmacyAspectsText(aspects: Map<String, Pair<Double, Long>>): String =
    RATE_ASPECTS.mapNotNull { k -> aspects[k]?.let { "${if (k == "behaviour") tr("Behaviour","ব্যবহার") else if (k == "price") tr("Medicine & price","ঠিক ওষুধ ও দাম") else tr("Delivery","ডেলিভারি")} ★${num("%.1f".format(Locale.US, it.first))}" } }
        .joinToString(" · ")
