package com.garreto.blood.rx

import com.garreto.blood.R
import com.garreto.blood.core.tr

// Bilingual texts for a sent prescription, by delivery mode.
object RxSentText {
    /** Where the sample/collection happens, by delivery method. */
    fun mode(m: String) = when (m) {
        "lab" -> tr("You'll give the sample at the lab", "ল্যাবে গিয়ে নমুনা দেবেন")
        "online" -> tr("Home delivery", "বাসায় ডেলিভারি")
        "lab_home" -> tr("Sample from home", "বাসা থেকে নমুনা")
        else -> tr("You'll collect at the shop", "দোকানে গিয়ে নেবেন")
    }

    /** Icon for the mode section. */
    fun modeIcon(m: String) = when (m) {
        "lab" -> R.drawable.ic_local_hospital
        "online" -> R.drawable.ic_local_shipping
        "lab_home" -> R.drawable.ic_home_health
        else -> R.drawable.ic_storefront
    }

    /** What happens next, per mode. */
    fun next(m: String) = when (m) {
        "lab" -> tr(
            "Go to the lab to give the sample; you'll get a notification when the report is ready",
            "ল্যাবে গিয়ে নমুনা দিন; রিপোর্ট এলে নোটিফিকেশন পাবেন"
        )
        "online" -> tr(
            "You'll get a notification when the pharmacy tells you the price and time",
            "ফার্মেসি দাম আর সময় জানালে নোটিফিকেশন পাবেন"
        )
        "lab_home" -> tr(
            "You'll get a notification when the lab sets the time to come, and when the report is ready",
            "ল্যাব বাসায় আসার সময় জানালে নোটিফিকেশন পাবেন; রিপোর্ট এলেও জানাবে"
        )
        else -> tr(
            "You'll get a notification when the pharmacy has your medicines ready",
            "ফার্মেসি ওষুধ তৈরি করলে নোটিফিকেশন পাবেন"
        )
    }
}
