package com.garreto.blood.rx

/** Duplicate-medicine heuristic. */
object RxWarn {
    private fun nameKey(s: String) = s.trim().lowercase().replace(Regex("\\s+"), " ")

    // Generic key from the strength: each "+"-separated part with its dose cut off, lowercased and sorted.
    fun genericOf(strength: String): String =
        strength.split('+').map { it.replace(Regex("[\\d.].*$"), "").trim().lowercase() }
            .filter { it.isNotEmpty() }.sorted().joinToString(" + ")

    /** Pairs of medicines in the list that look like the same medicine, by name or by generic. */
    fun same(meds: List<RxMed>): List<Pair<RxMed, RxMed>> {
        val out = mutableListOf<Pair<RxMed, RxMed>>()
        // Each unordered pair is checked once, with the earlier medicine first.
        for (i in meds.indices) for (j in i + 1 until meds.size) {
            val a = meds[i]; val b = meds[j]; val ga = genericOf(a.strength)
            // A generic match is checked first. The names are compared only when a's generic is
            // empty or differs, e.g. "Paracetamol 500 + Caffeine 65" has the key "caffeine +
            // paracetamol".
            if (ga.isNotEmpty() && ga == genericOf(b.strength)) out += a to b else if (nameKey(a.name) == nameKey(b.name)) out += a to b
        }
        return out
    }
}
