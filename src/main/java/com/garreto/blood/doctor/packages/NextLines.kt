package com.garreto.blood.doctor.packages

/**
 * Status line for a sent proposal: the proposal's `status` plus its short
 * date/time phrase, with the hue to draw it in.
 *  - open:      teal
 *  - accepted:  green
 *  - other:     brown
 *  - cancelled: brown
 *  - expired:   brown
 */
object NextLines {
    enum class Hue { BROWN, TEAL, GREEN }

    /** Text + its ink hue, or null for any other status. */
    fun of(p: Proposal): Pair<String, Hue>? {
        // The phrase is built even when the status turns out unknown.
        val phrase = PkgLogic.whenShort(p.date, p.time)
        // Matching is exact and case-sensitive; any other string, including an empty one, returns
        // null.
        return when (p.status) {
            "open" -> t.prevOpen(phrase) to Hue.TEAL
            "accepted" -> t.prevYes(phrase) to Hue.GREEN
            "other" -> t.prevOther(phrase) to Hue.BROWN
            "cancelled" -> t.prevCancelled(phrase) to Hue.BROWN
            "expired" -> t.prevExpired(phrase) to Hue.BROWN
            else -> null
        }
    }

    private val t = PkgText
}
