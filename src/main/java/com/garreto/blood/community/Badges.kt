package com.garreto.blood.community

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Practice

/**
 * Pro badge types with their icons and labels. Types without an icon of their
 * own use the generic health_and_safety icon.
 */
object Badges {
    /**
     * Types offered as badges. "expert" has no icon case and no fixed label, so it shows the
     * generic icon and a label from Practice.
     */
    val ALL = listOf("doctor", "nurse", "nutritionist", "trainer", "expert")

    /**
     * "physio" and "psychologist" have icons even though ALL does not list them.
     */
    fun icon(type: String): Int = when (type) {
        "doctor" -> R.drawable.ic_stethoscope
        "trainer" -> R.drawable.ic_fitness_center
        "physio" -> R.drawable.ic_accessibility_new
        "psychologist" -> R.drawable.ic_psychology
        "nurse" -> R.drawable.ic_medical_services
        "nutritionist" -> R.drawable.ic_restaurant
        else -> R.drawable.ic_health_and_safety_filled
    }

    /** A small picture for the type's chip. */
    fun emoji(type: String): String = when (type) {
        "doctor" -> "🩺"
        "nurse" -> "💉"
        "nutritionist" -> "🥗"
        "trainer" -> "🏋"
        else -> "⚕"
    }

    fun label(type: String): String = when (type) {
        "doctor" -> tr("Doctor", "ডাক্তার")
        "nurse" -> tr("Nurse", "নার্স")
        "nutritionist" -> tr("Nutritionist", "পুষ্টিবিদ")
        "trainer" -> tr("Fitness trainer", "ফিটনেস ট্রেইনার")
        // Other types use the practice label, falling back to a generic one.
        else -> Practice.proLabel(type) ?: tr("Health Expert", "স্বাস্থ্য বিশেষজ্ঞ")
    }
}
