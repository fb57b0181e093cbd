package com.garreto.blood.rx

// ---- Dose and medicine math ----

// How much per day, and how much the course needs.
object RxDose {

    private val TOKEN = Regex("")
    private val DOSE = Regex("")
    private val DASH = Regex("")
    private val SPACES = Regex("")

    // Bangla digits to normal.
    fun asciiDigits(s: String): String =
        buildString(s.length) {
            for (c in s) append(if (c.code in 0x09E6..0x09EF) (c.code - 0x09E6 + '0'.code).toChar() else c)
        }

    // The dose count only makes sense for pills. Match the
    // whole words tab/tabs, never a substring: "table" must not be
    // read as pills, or a table gets its total worked out.
    private val COUNTABLE_WORD = Regex("(^|[^a-z])(tab|tabs|cap|caps)\\.?($|[^a-z])")
    private val COUNTABLE_BN = listOf("", "", "", "")
    fun countable(form: String?): Boolean {
        val f = form.orEmpty().trim().lowercase()
        if (f.isEmpty() || "tablet" in f || "capsule" in f) return true
        if (COUNTABLE_WORD.containsMatchIn(f)) return true
        return COUNTABLE_BN.any { it in f }
    }

    fun normalize(raw: String?): String {
        val s0 = raw.orEmpty().trim()
        if (s0.isEmpty()) return ""
        val s = asciiDigits(s0).replace(SPACES, "").replace('\uFF0B', '+') // full-width plus → +
            .replace(DASH, "-")
        // split into dose parts
        val parts = s.split(*charArrayOf())
        if (parts.size !in 2..4 ||
            parts.any { !it.matches(TOKEN) }
        ) {
            return s0.replace(SPACES, " ") // not a dose pattern: keep the text, spaces collapsed.
        }
        return parts.joinToString("+") {
            when (it) {
                "1/2" -> ""
                ".5" -> "0.5"
                else -> it
            }
        }
    }

    fun perDay(raw: String?): Double {
        val s = normalize(raw)
        if (!DOSE.matches(s)) return 0.0
        return s.split(*charArrayOf()).sumOf { if (it == "") 0.5 else it.toDouble() } // the half-dose token counts 0.5
    }

    fun readable(raw: String?): Boolean = DOSE.matches(normalize(raw))

    // Pills for the whole course: perDay x days, rounded up.
    fun total(m: RxMed): Int? {
        val d = perDay(m.dose)
        return if (!countable(m.form) || d <= 0 || m.days <= 0) null else Math.ceil(d * m.days).toInt()
    }
}
