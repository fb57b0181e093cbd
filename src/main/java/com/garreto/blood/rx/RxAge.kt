package com.garreto.blood.rx

/** Age parsing and composing for the age input. */
object RxAge {
    /** Parses the age text; when [isChild], the number is total months split into years and months. */
    fun parts(text: String, isChild: Boolean): Pair<Int?, Int?> {
        val n = RxDose.asciiDigits(text).trim().toIntOrNull() ?: return null to null
        // For a child, 18 gives 1 year and 6 months.
        return if (isChild) (n / 12) to (n % 12) else n to null
    }

    /** Compose age + months into the age string: under 2 years with months given, it is
        total months (flag true); otherwise plain years. */
    fun start(age: Int?, months: Int?): Pair<String, Boolean> = when {
        age == null -> "" to false
        // Age 1 with 3 months gives "15". From age 2 up, the months are dropped.
        age < 2 && months != null -> (age * 12 + months).toString() to true
        else -> age.toString() to false
    }
}
