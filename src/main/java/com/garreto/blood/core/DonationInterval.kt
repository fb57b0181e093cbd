package com.garreto.blood.core

/**
 * The minimum interval between whole blood donations — depends on gender.
 * Storage unit: days, selection unit: months (3/4/6/12).
 * Men ≥ 3 months, women (and unknown gender) ≥ 4 months.
 */
object DonationInterval {
    val GENDERS = listOf("male", "female")

    /** Base unit of choice: months (easier for a human than days). */
    val CHOICES = listOf(3, 4, 6, 12)
    /** The upper bound for a chosen interval, in months. */
    const val MAX_MONTHS = 24
    /**
     * A month counts as 30 days, so 12 months is 360 days.
     */
    const val DAYS_PER_MONTH = 30
    const val MALE_MIN_MONTHS = 3
    const val FEMALE_MIN_MONTHS = 4

    /** Floor of the gender-based interval, in months. */
    fun floorMonths(gender: String?): Int =
        if (gender == "male") MALE_MIN_MONTHS else FEMALE_MIN_MONTHS
    /**
     * Male gives 3 × 30 = 90 days; female, null or any other string gives 120.
     */
    fun floorDays(gender: String?): Int = floorMonths(gender) * DAYS_PER_MONTH

    /** Which intervals can be chosen for this gender (at or above the floor). */
    fun choices(gender: String?): List<Int> {
        val floor = floorMonths(gender)
        // Female floor 4 leaves [4, 6, 12]; male keeps all four.
        return CHOICES.filter { it >= floor }
    }

    /**
     * Accepts months outside CHOICES, such as 5, as long as they are between the floor and 24.
     */
    fun canChoose(months: Int, gender: String?): Boolean =
        months >= floorMonths(gender) && months <= MAX_MONTHS

    /** Storage unit conversion: months → days for the eligibility check. */
    fun days(months: Int?, gender: String?): Int =
        months(months, gender) * DAYS_PER_MONTH

    /** What count of months actually applies to compute the eligibility date. */
    fun months(chosen: Int?, gender: String?): Int {
        // null means 4 months. The cap is applied before the floor, so 30 gives 24 and a male 2
        // gives 3.
        val want = (chosen ?: DEFAULT_MONTHS).coerceAtMost(MAX_MONTHS)
        return want.coerceAtLeast(floorMonths(gender))
    }

    const val DEFAULT_MONTHS = 4
}
