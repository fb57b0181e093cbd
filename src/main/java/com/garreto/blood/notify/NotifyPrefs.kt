package com.garreto.blood.notify

/**
 * One member's notification choices: a master switch, a switch per category,
 * and the quiet-hours flag.
 *
 * `quiet` is carried along but not consulted by [delivers].
 */
data class NotifyPrefs(
    val all: Boolean,
    val cats: Map<String, Boolean>,
    val quiet: Boolean = true,
) {
    /** `account` can't be turned off — login, caregivers, corrections, support replies. */
    fun isOn(cat: String): Boolean = cat == NotifyCats.ACCOUNT || cats[cat] != false

    /** Whether a push in this category may reach this phone at all. */
    fun delivers(cat: String): Boolean = cat == NotifyCats.ACCOUNT || (all && isOn(cat))

    /**
     * `cat` is not checked; storing `account` as off has no effect because isOn ignores it.
     */
    fun with(cat: String, value: Boolean) = copy(cats = cats + (cat to value))

    /**
     * Keeps only SETTABLE keys: of(true, mapOf("rx" to false, "x" to true)) stores rx off, the
     * other eleven on, and drops "x".
     */
    companion object {
        /** Settable categories missing from [cats] default to on. */
        fun of(all: Boolean, cats: Map<String, Boolean>, quiet: Boolean = true) =
            NotifyPrefs(all, NotifyCats.SETTABLE.associateWith { cats[it] ?: true }, quiet)
    }
}
