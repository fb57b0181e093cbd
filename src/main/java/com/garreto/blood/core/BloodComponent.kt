package com.garreto.blood.core

/**
 * waitDays ignores the component, so every component waits 90 days for male donors and 120 days
 * otherwise.
 */
object BloodComponent {
    const val WHOLE_BLOOD = "whole_blood"  // whole blood
    const val PLASMA = "plasma"
    const val PLATELETS = "platelets"
    const val RED_CELLS = "red_cells"      // red blood cells
    const val OTHER = "other"              // another component

    val ALL = listOf(WHOLE_BLOOD, RED_CELLS, PLATELETS, PLASMA, OTHER)

    /**
     * Unknown codes, as well as WHOLE_BLOOD, are labelled as whole blood.
     */
    fun label(c: String): String = when (c) {
        PLASMA -> tr("Plasma", "প্লাজমা")
        PLATELETS -> tr("Platelets", "প্লাটিলেট")
        RED_CELLS -> tr("Red cells", "লাল কণিকা")
        OTHER -> tr("Another component", "অন্য উপাদান")
        else -> tr("Whole blood", "পুরো রক্ত")
    }

    /** Minimum interval between donations of the component: the gender-based
     *  floor from DonationInterval. */
    fun waitDays(c: String, gender: String?): Int = DonationInterval.floorDays(gender)
}
