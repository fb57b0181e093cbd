package com.garreto.blood.rx

object RxGivenRule {

    private val AMOUNT = Regex("[\\d.].*$")
    private val SPACES = Regex("\\s+")

    /** Which key tells the two names apart, generic first, or null when neither does. */
    fun differs(first: String?, second: String?): String? = when {
        // Generic is checked first; an empty key on either side never counts as a difference.
        genericKey(first).let { one -> genericKey(second).let { other -> one.isNotEmpty() && other.isNotEmpty() && one != other } } ->
            "generic"
        strengthKey(first).let { one -> strengthKey(second).let { other -> one.isNotEmpty() && other.isNotEmpty() && one != other } } ->
            "strength"
        else -> null
    }

    fun genericKey(name: String?) = RxWarn.genericOf(name.orEmpty())

    // Each '+'-separated part from its first digit or dot onward, with spaces
    // removed, lowercased, "gm" read as "g" and "µg" as "mcg".
    fun strengthKey(strength: String?) = (strength ?: "").split('+')
        .mapNotNull { piece ->
            AMOUNT.find(piece)?.value?.replace(SPACES, "")?.lowercase()
                ?.replace("gm", "g")?.replace("\u00b5g", "mcg")
        }
        .joinToString("+")
}
