/*
 * Gives each home-care provider type its list of service codes and turns a code into a display
 * name. For "physio", of() asks the catalogue under that type and otherwise uses
 * Practice.PHYSIO_HOME. For "doctor" it uses the catalogue's doctor list or DOCTOR. Any other type
 * is treated as a nurse. label() tries the catalogue, then Practice, then the built-in table
 * below.
 */
package com.garreto.blood.doctor

import com.garreto.blood.core.data.Catalog
import com.garreto.blood.core.tr

object HomeServices {
    /**
     * Fallback codes for every type other than "doctor" and "physio". "elderly_care" and "post_op"
     * also appear in DOCTOR.
     */
    val NURSE = listOf(
        "injection", "saline", "cannula", "dressing", "catheter",
        "nebulizer", "bp_sugar", "elderly_care", "newborn_care", "post_op",
    )
    /**
     * Used only when the type is exactly "doctor" and the catalogue has no doctor list.
     */
    val DOCTOR = listOf(
        "checkup", "follow_up", "elderly_care", "bedridden", "child", "palliative", "post_op",
    )
    /** Service-radius choices. */
    val RADII = listOf(3, 5, 10, 20)

    /** The service codes for a provider type — from the catalogue when it has a list,
     *  otherwise the built-in lists. */
    fun of(type: String): List<String> =
        if (type == "physio") Catalog.visible("homeService", type) ?: Practice.PHYSIO_HOME
        else Catalog.visible("homeService", if (type == "doctor") "doctor" else "nurse")
            ?: if (type == "doctor") DOCTOR else NURSE

    /** A service's name — the catalogue's first, then the practice's, then the built-in one,
     *  then the code itself. */
    fun label(code: String): String =
        Catalog.label("homeService", code) ?: Practice.homeServiceLabel(code) ?: builtInLabel(code)

    /**
     * A code shared by both lists gets one label. An unknown code such as "x_ray" comes back
     * unchanged.
     */
    private fun builtInLabel(code: String): String = when (code) {
        "injection" -> tr("Injection", "ইনজেকশন")
        "saline" -> tr("Saline", "স্যালাইন")
        "cannula" -> tr("Cannula", "ক্যানুলা")
        "dressing" -> tr("Wound dressing", "ক্ষত ড্রেসিং")
        "catheter" -> tr("Catheter", "ক্যাথেটার")
        "nebulizer" -> tr("Nebulizer", "নেবুলাইজার")
        "bp_sugar" -> tr("BP / sugar check", "প্রেসার / সুগার মাপা")
        "elderly_care" -> tr("Elderly care", "বয়স্ক রোগী")
        "newborn_care" -> tr("Newborn care", "নবজাতকের যত্ন")
        "post_op" -> tr("After surgery", "অপারেশনের পরে")
        "checkup" -> tr("Check-up at home", "বাসায় রোগী দেখা")
        "follow_up" -> tr("Follow-up", "ফলো-আপ")
        "bedridden" -> tr("Bedridden patient", "শয্যাশায়ী রোগী")
        "child" -> tr("Child patient", "শিশু রোগী")
        "palliative" -> tr("Palliative care", "প্যালিয়েটিভ কেয়ার")
        else -> code
    }
}
